package hms.grid;

import java.util.Arrays;

/**
 * Builds a {@link DoubleGrid}, from all its values at once or band by band.
 */
public class DoubleGridBuilder {

    GridGeometry grid;
    int bands = 1;
    double noDataValue;
    private double[] data;

    /**
     * @param grid        the grid the values lie on
     * @param bands       the number of bands
     * @param noDataValue the value of cells without data
     * @return a builder to write the bands into
     */
    public static DoubleGridBuilder create(GridGeometry grid, int bands, float noDataValue) {
        return new DoubleGridBuilder().setGeometry(grid).setBands(bands).setNoDataValue(noDataValue);
    }

    /** @param grid the grid the values lie on @return this builder */
    public DoubleGridBuilder setGeometry(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /** @param bands the number of bands @return this builder */
    public DoubleGridBuilder setBands(int bands) {
        this.bands = bands;
        return this;
    }

    /** @param value the value of cells without data @return this builder */
    public DoubleGridBuilder setNoDataValue(double value) {
        this.noDataValue = value;
        return this;
    }

    /** @param data the values of all bands, band after band @return this builder */
    public DoubleGridBuilder setData(double[] data) {
        this.data = data;
        return this;
    }

    /**
     * @param values the values of one band
     * @param band   the band, from 1
     * @return this builder
     */
    public DoubleGridBuilder writeBand(double[] values, int band) {
        System.arraycopy(values, 0, data(), (band - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    /** The values, made when first needed and then filled with the no-data value. */
    double[] data() {
        if (data == null) {
            data = new double[bands * grid.getCellCount()];
            Arrays.fill(data, noDataValue);
        }
        return data;
    }

    /**
     * @return the grid
     */
    public DoubleGrid build() {
        return new DoubleGrid(this);
    }
}
