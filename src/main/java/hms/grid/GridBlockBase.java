package hms.grid;

/**
 * Values on a grid kept in blocks, one block per band; each block holds one value per cell in the
 * grid's order, and block {@code n} (from 1) starts at {@code (n - 1) * blockSize}.
 */
public class GridBlockBase {

    private final CoverageQuery grid;
    /** The number of values in one block: the grid's cell count. */
    protected final int blockSize;
    /** The values of all blocks, block after block. */
    protected final short[] blockData;

    protected GridBlockBase(GridBlockBuilder builder) {
        this.grid = builder.grid;
        this.blockSize = grid.getCellCount();
        this.blockData = new short[blockSize * builder.blockCount];
    }

    /**
     * @return a builder for the grid and the number of blocks
     */
    public static GridBlockBuilder builder() {
        return new GridBlockBuilder();
    }

    /**
     * @return the grid the values lie on
     */
    public CoverageQuery grid() {
        return grid;
    }
}
