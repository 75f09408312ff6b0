package hms.grid;

import org.locationtech.jts.geom.Envelope;

/**
 * Float cell values on a grid, in one or more bands; each band holds one value per cell in the
 * grid's order.
 */
public class FloatGrid {

    private final GridGeometry grid;
    private final float noDataValue;
    private final float[] data;

    FloatGrid(FloatGridBuilder builder) {
        this.grid = builder.grid;
        this.noDataValue = builder.noDataValue;
        this.data = builder.data();
    }

    /**
     * @return a builder for a new grid
     */
    public static FloatGridBuilder builder() {
        return new FloatGridBuilder();
    }

    /** @return the grid the values lie on */
    public GridGeometry getCoverage() {
        return grid;
    }

    /** @return the area the grid covers */
    public Envelope getEnvelope() {
        return grid.envelope();
    }

    /** @return the value of cells without data */
    public float getNoDataValue() {
        return noDataValue;
    }

    /** @return the values of all bands, band after band, so band 1 comes first; the grid's own array */
    public float[] getData() {
        return data;
    }

    /**
     * @param band a band, from 1
     * @return a copy of the band's values, indexed by row and then column
     */
    public float[][] getData(int band) {
        int cols = grid.cols();
        int cells = grid.getCellCount();
        float[][] rows = new float[grid.rows()][cols];
        for (int row = 0; row < rows.length; row++) {
            System.arraycopy(data, (band - 1) * cells + row * cols, rows[row], 0, cols);
        }
        return rows;
    }

    /**
     * The mean of band 1 over some cells, leaving out cells without data and cell numbers outside
     * the grid.
     *
     * @param indices cell numbers
     * @return the mean, or the no-data value when no cell has data
     */
    public double valueAt(int[] indices) {
        double sum = 0;
        int count = 0;
        int cells = grid.getCellCount();
        for (int index : indices) {
            if (index >= 0 && index < cells) {
                float value = data[index];
                if (Float.compare(value, noDataValue) != 0 && !Float.isNaN(value)) {
                    sum += value;
                    count++;
                }
            }
        }
        return count == 0 ? noDataValue : sum / count;
    }
}
