package hms.grid;

/**
 * Holds the grid and the number of blocks of a {@link GridBlockBase}.
 */
public class GridBlockBuilder {

    GridGeometry grid;
    int blockCount;

    /** @param grid the grid the values lie on @return this builder */
    public GridBlockBuilder query(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /** @param count the number of blocks, one per band @return this builder */
    public GridBlockBuilder blockCount(int count) {
        this.blockCount = count;
        return this;
    }
}
