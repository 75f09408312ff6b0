/*
 * Keeps bands of short values as consecutive blocks, one per band count given to blockCount, in
 * storage inherited from GridBlockBase; writeRows flattens row-major rows and passes them to
 * writeBlock.
 */
package hms.grid;

public class ShortBlockGrid extends GridBlockBase {

    private ShortBlockGrid(GridBlockBuilder builder) {
        super(builder);
    }

    public static ShortBlockGrid create(GridGeometry grid, int bandCount) {
        GridBlockBuilder builder = GridBlockBase.builder().query(grid).blockCount(bandCount);
        return new ShortBlockGrid(builder);
    }

    public void writeBlock(short[] block, int blockNumber) {
        // Block numbers are 1-based: block 1 starts at offset 0 and block 3 at 2 * blockSize.
        int offset = blockSize * (blockNumber - 1);
        System.arraycopy(block, 0, blockData, offset, blockSize);
    }

    public void writeRows(short[][] data, int blockNumber) {
        int cols = grid().cols();
        int rows = grid().rows();
        short[] blockData = new short[blockSize];
        int i = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                blockData[i++] = data[y][x];
            }
        }
        writeBlock(blockData, blockNumber);
    }
}
