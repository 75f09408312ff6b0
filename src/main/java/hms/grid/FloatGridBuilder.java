package hms.grid;

/**
 * Builds a {@link FloatGrid}, from all its values at once or band by band.
 */
public class FloatGridBuilder {

    GridGeometry grid;
    int bands = 1;
    float noDataValue;
    private float[] data;

    /**
     * @param grid        the grid the values lie on
     * @param bands       the number of bands
     * @param noDataValue the value of cells without data
     * @return a builder to write the bands into
     */
    public static FloatGridBuilder create(GridGeometry grid, int bands, float noDataValue) {
        return new FloatGridBuilder().setGeometry(grid).setBands(bands).setNoDataValue(noDataValue);
    }

    /** @param grid the grid the values lie on @return this builder */
    public FloatGridBuilder setGeometry(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /** @param bands the number of bands @return this builder */
    public FloatGridBuilder setBands(int bands) {
        this.bands = bands;
        return this;
    }

    /** @param value the value of cells without data @return this builder */
    public FloatGridBuilder setNoDataValue(float value) {
        this.noDataValue = value;
        return this;
    }

    /** @param data the values of all bands, band after band @return this builder */
    public FloatGridBuilder setData(float[] data) {
        this.data = data;
        return this;
    }

    /**
     * @param values the values of one band
     * @param band   the band, from 1
     * @return this builder
     */
    public FloatGridBuilder writeBand(float[] values, int band) {
        System.arraycopy(values, 0, data(), (band - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    /** The values, made when first needed and then filled with the no-data value. */
    float[] data() {
        if (data == null) {
            data = new float[bands * grid.getCellCount()];
            java.util.Arrays.fill(data, noDataValue);
        }
        return data;
    }

    /**
     * @return the grid
     */
    public FloatGrid build() {
        return new FloatGrid(this);
    }
}
