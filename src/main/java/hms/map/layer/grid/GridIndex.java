package hms.map.layer.grid;

import hec.map.WorldPt;

import hms.model.basin.SubbasinCell;
import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Finds the result cell of a basin's subbasins under a point of the map. The cells are numbered
 * as {@link hms.map.layer.grid.cell.ElementIndex} numbers them: each grid cell of a gridded
 * subbasin, and the whole area of any other subbasin.
 */
public class GridIndex {

    private final List<Geometry> cells = new ArrayList<>();

    /**
     * @param subbasins the subbasins, in the order their cells are numbered
     */
    public GridIndex(List<Subbasin> subbasins) {
        for (Subbasin subbasin : subbasins) {
            cells.addAll(areasOf(subbasin));
        }
    }

    /**
     * @param subbasin a subbasin
     * @return the areas its results are written for, in their order: each of its cells, or its
     *         outline when it has no cells, which is null when it has none either
     */
    public static List<Geometry> areasOf(Subbasin subbasin) {
        List<SubbasinCell> cells = subbasin.getCells();
        return cells.isEmpty() ? Collections.singletonList(subbasin.getGeometry())
                : cells.stream().map(SubbasinCell::getGeometry).toList();
    }

    /**
     * @param pt a point of the map
     * @return the number of the first cell that holds the point, or -1 when none does
     */
    public int indexOf(WorldPt pt) {
        Point point = new GeometryFactory().createPoint(new Coordinate(pt.e, pt.n));
        for (int i = 0; i < cells.size(); i++) {
            Geometry cell = cells.get(i);
            if (cell != null && cell.contains(point)) {
                return i;
            }
        }
        return -1;
    }
}
