package hms.map.layer.grid.cell;

import hms.model.GridCell;
import hms.model.basin.SubbasinCell;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileSpecifiedDiscretization;
import hms.model.basin.identifier.CellIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Point;

/**
 * Finds the grid cells of a gridded subbasin, in the order its cell set holds them, which is the
 * order its spatial results are written in.
 */
public final class CellLookup {

    private CellLookup() {
    }

    /**
     * @param subbasin a subbasin
     * @return its grid cells, each with its outline and with the column and row that hold its
     *         centre, counted from the origin of the grid's coordinate system as a cell's index
     *         places it on a grid; none for a subbasin that is not gridded
     */
    public static List<GridCell> cellsFor(Subbasin subbasin) {
        List<GridCell> cells = new ArrayList<>();
        // The cells of a file the user names lie on a grid as those of the basin's own cell file do.
        if (subbasin.getDiscretization() instanceof FileSpecifiedDiscretization grid) {
            double size = grid.getCellSize();
            for (SubbasinCell component : subbasin.getCells()) {
                // A cell clipped at the subbasin's edge keeps its centre inside the whole cell.
                Point centre = component.getGeometry().getCentroid();
                CellIdentifier index = new CellIdentifier(subbasin.getName(), (int) Math.floor(centre.getX() / size),
                        (int) Math.floor(centre.getY() / size));
                cells.add(new GridCell(index, component.getGeometry()));
            }
        }
        return cells;
    }
}
