package hms.grid;

import java.util.Arrays;

/**
 * Builds a {@link ByteGrid} band by band.
 */
public class ByteGridBuilder {

    final GridGeometry grid;
    final byte noDataValue;
    final byte[] data;

    private ByteGridBuilder(GridGeometry grid, int bands, byte noDataValue) {
        this.grid = grid;
        this.noDataValue = noDataValue;
        this.data = new byte[bands * grid.getCellCount()];
        Arrays.fill(data, noDataValue);
    }

    /**
     * @param grid        the grid the values lie on
     * @param bands       the number of bands
     * @param noDataValue the value of cells without data
     * @return a builder to write the bands into
     */
    public static ByteGridBuilder create(GridGeometry grid, int bands, byte noDataValue) {
        return new ByteGridBuilder(grid, bands, noDataValue);
    }

    /**
     * @param values the values of one band
     * @param band   the band, from 1
     * @return this builder
     */
    public ByteGridBuilder writeBand(byte[] values, int band) {
        System.arraycopy(values, 0, data, (band - 1) * grid.getCellCount(), grid.getCellCount());
        return this;
    }

    /**
     * @return the grid
     */
    public ByteGrid build() {
        return new ByteGrid(this);
    }
}
