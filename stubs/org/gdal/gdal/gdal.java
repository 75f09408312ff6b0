// Stand-in for GDAL's Java entry class org.gdal.gdal.gdal: opens GeoTIFF rasters and hands out the
// "GTiff" driver of the raster replacement, since GDAL's native library is not at hand.
package org.gdal.gdal;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;

/**
 * Static entry points of the raster replacement.
 */
public class gdal {

  private static final Logger LOGGER = Logger.getLogger(gdal.class.getName());

  /** Static members only. */
  private gdal() {
  }

  /**
   * Registers the raster drivers. The replacement's one driver is always there, so nothing is
   * left to do.
   */
  public static void AllRegister() {
  }

  /**
   * Opens a raster for reading.
   *
   * @param path the GeoTIFF file
   * @return the dataset, or null when the file cannot be opened
   */
  public static Dataset Open(String path) {
    return Open(path, gdalconstConstants.GA_ReadOnly);
  }

  /**
   * Opens a raster. Only reading is supported; cells of an opened file cannot be written.
   *
   * @param path the GeoTIFF file
   * @param access {@link gdalconstConstants#GA_ReadOnly}
   * @return the dataset, or null when the file cannot be opened
   */
  public static Dataset Open(String path, int access) {
    try {
      return new Dataset(path, new GeoTiff(path));
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, () -> "Cannot open raster " + path);
      return null;
    }
  }

  /**
   * @param name the driver name; "GTiff" is the one driver
   * @return the driver, or null for any other name
   */
  public static Driver GetDriverByName(String name) {
    return "GTiff".equalsIgnoreCase(name) ? new Driver() : null;
  }

  /**
   * @param type a pixel type
   * @return its size in bits, or 0 for an unknown type
   */
  public static int GetDataTypeSize(int type) {
    return type == gdalconstConstants.GDT_Float32 ? Float.SIZE : 0;
  }
}
