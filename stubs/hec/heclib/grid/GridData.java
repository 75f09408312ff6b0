/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a grid record read from a record file: its description and cell values.
 */
package hec.heclib.grid;

/**
 * A grid's description and its cell values, in the order they were stored.
 */
public class GridData {

    /** The description, null until read. */
    private GridInfo info;

    /** The cell values, null until read. */
    private float[] data;

    /**
     * An empty grid, filled by {@link GriddedData#retrieveGriddedData(boolean, GridData, int[])}.
     */
    public GridData() {
    }

    /**
     * The cell values.
     *
     * @return the values, null when not read
     */
    public float[] getData() {
        return data;
    }

    /**
     * The description.
     *
     * @return the description, null when not read
     */
    public GridInfo getGridInfo() {
        return info;
    }

    /**
     * Fills the grid.
     */
    void set(GridInfo info, float[] data) {
        this.info = info;
        this.data = data;
    }
}
