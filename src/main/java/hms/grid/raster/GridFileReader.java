package hms.grid.raster;

/** Shell, being written. */
public class GridFileReader {
}
