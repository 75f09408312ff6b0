package hms.grid;

/**
 * Double cell values on a grid, in one or more bands; each band holds one value per cell in the
 * grid's order.
 */
public class DoubleGrid {

    private final GridGeometry grid;
    private final int bands;
    private final double noDataValue;
    private final double[] data;

    DoubleGrid(DoubleGridBuilder builder) {
        this.grid = builder.grid;
        this.bands = builder.bands;
        this.noDataValue = builder.noDataValue;
        this.data = builder.data();
    }

    /**
     * @return a builder for a new grid
     */
    public static DoubleGridBuilder builder() {
        return new DoubleGridBuilder();
    }

    /** @return the grid the values lie on */
    public GridGeometry getHeader() {
        return grid;
    }

    /** @return the grid the values lie on, as {@link #getHeader()} */
    public GridGeometry getQuery() {
        return grid;
    }

    /** @return the number of bands */
    public int getBands() {
        return bands;
    }

    /** @return the value of cells without data */
    public double getNoDataValue() {
        return noDataValue;
    }

    /**
     * @param band a band, from 1
     * @return a copy of the band's values, in the grid's order
     */
    public double[] getValues(int band) {
        int cells = grid.getCellCount();
        double[] values = new double[cells];
        System.arraycopy(data, (band - 1) * cells, values, 0, cells);
        return values;
    }
}
