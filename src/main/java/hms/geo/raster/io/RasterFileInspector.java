package hms.geo.raster.io;

/** Shell, being written. */
public class RasterFileInspector {
}
