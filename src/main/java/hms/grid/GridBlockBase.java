package hms.grid;

/**
 * Values on a grid kept in blocks, one block per band; each block holds one value per cell in the
 * grid's order, and block {@code n} (from 1) starts at {@code (n - 1) * blockSize}.
 */
public class GridBlockBase {

    private final GridGeometry grid;
    /** The number of values in one block: the grid's cell count. */
    protected final int blockSize;
    /** The values of all blocks, block after block. */
    protected final short[] blockData;

    /**
     * @param builder the grid and the number of blocks; the blocks start at zero
     */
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
    public GridGeometry grid() {
        return grid;
    }

    /**
     * @return the number of blocks
     */
    public int getBlockCount() {
        return blockData.length / blockSize;
    }

    /**
     * @param blockNumber a block, from 1
     * @return a copy of the block's values, as floats
     */
    public float[] readBlock(int blockNumber) {
        float[] values = new float[blockSize];
        int offset = blockSize * (blockNumber - 1);
        for (int i = 0; i < blockSize; i++) {
            values[i] = blockData[offset + i];
        }
        return values;
    }
}
