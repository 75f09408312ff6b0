package hms.met.adjust;

import hms.geo.adjust.GridDefinition;
import hms.geo.crs.CrsUtils;
import hms.grid.GridGeometry;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Envelope;

/** Class describing the interpolation points from a grid definition */
public class GridPoints implements GridDefinition {

    private final GridGeometry grid;


    public GridPoints(final GridGeometry grid) {
        this.grid = grid;
    }

    @Override
    public int size() {
        return grid.getColumnCount() * grid.getRowCount();
    }


    @Override
    public double getX(final int i) {
        // Points are numbered row by row. With 4 columns, index 6 is column 2, row 1.
        int col = i % grid.getColumnCount();
        double cellSize = this.grid.getCellWidth();
        // The point sits at the cell centre, e.g. minX plus 2.5 cell widths for column 2.
        return this.grid.getMinX() + col * cellSize + 0.5 * cellSize;
    }

    @Override
    public double getY(final int i) {
        int row = i / grid.getColumnCount();
        double cellSize = this.grid.getCellHeight();
        // Rows are counted upward from minY.
        return this.grid.getMinY() + row * cellSize + 0.5 * cellSize;
    }

    @Override
    public Envelope getEnvelope() {
        return grid.getEnvelope();
    }

    /**
     * @return the linear unit of the grid's spatial reference, or null for a geographic one or
     *         when the grid has none
     */
    @Override
    public Unit<Length> getUnit() {
        String reference = grid.getSpatialReference();
        return reference == null || reference.isBlank() ? null : CrsUtils.unitOf(reference);
    }

    /** Returns the grid definition for locating the interpolation points */
    public GridGeometry getGrid() {
        return grid;
    }


}
