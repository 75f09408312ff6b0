package hms.grid.raster;

/**
 * Holds the file a {@link RasterFileReader} reads and, for a record file, the pathname of the grid
 * records in it. The reader's constructor reads the fields directly.
 */
public class RasterFileReaderBuilder {

    String path;
    String pathname;

    /** @param path the raster or record file @return this builder */
    RasterFileReaderBuilder path(String path) {
        this.path = path;
        return this;
    }

    /** @param pathname the pathname of the grid records; a {@code *} matches several @return this builder */
    RasterFileReaderBuilder pathname(String pathname) {
        this.pathname = pathname;
        return this;
    }
}
