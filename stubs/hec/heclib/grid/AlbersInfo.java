/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the description of a grid record on an Albers equal-area projection.
 */
package hec.heclib.grid;

/**
 * Describes a grid on an Albers equal-area projection; the projection itself is in the spatial
 * reference text.
 */
public class AlbersInfo extends GridInfo {

    /**
     * An empty description.
     */
    public AlbersInfo() {
    }

    /**
     * A copy of another description.
     *
     * @param other the description to copy
     */
    public AlbersInfo(GridInfo other) {
        super(other);
    }
}
