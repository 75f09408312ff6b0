package hms.grid.raster;

/**
 * Holds the file a {@link RasterFileReader} reads and, for a record file, the pathname of the grid
 * records in it. The reader's constructor reads the fields directly.
 */
public class GridFileReader2Builder {

    String path;
    String pathname;

    /** @param path the raster or record file @return this builder */
    GridFileReader2Builder path(String path) {
        this.path = path;
        return this;
    }

    /** @param pathname the pathname of the grid records; a {@code *} matches several @return this builder */
    GridFileReader2Builder pathname(String pathname) {
        this.pathname = pathname;
        return this;
    }
}
