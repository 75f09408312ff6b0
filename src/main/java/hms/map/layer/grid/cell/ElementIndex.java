package hms.map.layer.grid.cell;

import hms.model.basin.Subbasin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbers the result cells of a basin's subbasins one after the other: a gridded subbasin has a
 * cell for each of its grid cells, any other subbasin one. The cells of a subbasin follow each
 * other, so a cell's place within its subbasin is its number less the subbasin's first number.
 */
public class ElementIndex {

    private final Map<String, int[]> ranges = new HashMap<>();

    /**
     * @param subbasins the subbasins, in the order their cells are numbered
     */
    public ElementIndex(List<Subbasin> subbasins) {
        int next = 0;
        for (Subbasin subbasin : subbasins) {
            int count = Math.max(1, subbasin.getCells().size());
            ranges.put(subbasin.getName(), new int[] {next, count});
            next += count;
        }
    }

    /**
     * @param name a subbasin's name
     * @return the number of its first cell, or -1 for a name not indexed
     */
    public int indexOf(String name) {
        int[] range = ranges.get(name);
        return range == null ? -1 : range[0];
    }

    /**
     * @param name a subbasin's name
     * @return the number of its cells, 0 for a name not indexed
     */
    public int countOf(String name) {
        int[] range = ranges.get(name);
        return range == null ? 0 : range[1];
    }
}
