package hms.grid.raster;

/** Shell, being written. */
public interface RasterReader {
}
