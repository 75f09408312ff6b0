package hms.map.layer.grid.cell;

import hms.model.GridCell;
import hms.model.basin.BasinComponent2;
import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the grid cells of a gridded subbasin, in the order its cell set holds them, which is the
 * order its spatial results are written in.
 */
public final class CellLookup {

    private CellLookup() {
    }

    /**
     * @param subbasin a subbasin
     * @return its grid cells; none for a subbasin that is not gridded
     */
    public static List<GridCell> cellsFor(Subbasin subbasin) {
        List<GridCell> cells = new ArrayList<>();
        if (subbasin.getCellSet() != null) {
            for (BasinComponent2 component : subbasin.getCellSet().getCells()) {
                if (component.getElement() instanceof GridCell cell) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }
}
