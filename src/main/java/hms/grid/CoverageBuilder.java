package hms.grid;

/**
 * Builds a {@link Coverage} from its grid and its mask.
 */
public class CoverageBuilder {

    GridGeometry grid;
    byte[] data;

    /** @param grid the grid the mask lies on @return this builder */
    public CoverageBuilder setGrid(GridGeometry grid) {
        this.grid = grid;
        return this;
    }

    /** @param data the mask, one byte per cell @return this builder */
    public CoverageBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    /** @param grid the grid, as {@link #setGrid(GridGeometry)} @return this builder */
    public CoverageBuilder withGrid(GridGeometry grid) {
        return setGrid(grid);
    }

    /** @param data the mask, as {@link #setData(byte[])} @return this builder */
    public CoverageBuilder withMask(byte[] data) {
        return setData(data);
    }

    /** @param grid the grid, as {@link #setGrid(GridGeometry)} @return this builder */
    public CoverageBuilder coverage(GridGeometry grid) {
        return setGrid(grid);
    }

    /** @param data the mask, as {@link #setData(byte[])} @return this builder */
    public CoverageBuilder mask(byte[] data) {
        return setData(data);
    }

    /**
     * @return the mask
     */
    public Coverage build() {
        return new Coverage(this);
    }
}
