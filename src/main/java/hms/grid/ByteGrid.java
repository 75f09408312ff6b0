package hms.grid;

/**
 * Byte cell values on a grid, such as flow directions or masks, in one or more bands, band after
 * band.
 */
public class ByteGrid {

    private final GridGeometry grid;
    private final byte noDataValue;
    private final byte[] data;

    ByteGrid(ByteGridBuilder builder) {
        this.grid = builder.grid;
        this.noDataValue = builder.noDataValue;
        this.data = builder.data;
    }
}
