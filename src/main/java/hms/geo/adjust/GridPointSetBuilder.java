package hms.geo.adjust;

import hms.grid.GridGeometry;
import hms.met.adjust.GridPoints;

/**
 * Builds the points of an interpolation from a grid: one point at the centre of each cell.
 */
public class GridPointSetBuilder {

    /** The grid whose cell centres are the points. */
    private GridGeometry grid;

    /**
     * @param grid the grid whose cell centres are the points
     * @return this builder
     */
    public GridPointSetBuilder grid(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /**
     * @return the cell centres of the grid, row by row
     * @throws IllegalStateException when no grid was given
     */
    public PointSet build() {
        if (grid == null) {
            throw new IllegalStateException("A grid must be provided");
        }
        return new GridPoints(grid);
    }
}
