// Stand-in for GDAL's Java constants class org.gdal.gdalconst.gdalconstConstants: the access modes
// and the pixel type that the program passes to the GDAL replacement in org.gdal.gdal and org.gdal.ogr.
package org.gdal.gdalconst;

/**
 * Access modes and pixel data types understood by the raster and vector replacements.
 */
public class gdalconstConstants {

  /** Opens a file for reading only. */
  public static final int GA_ReadOnly = 0;

  /** Opens a file for reading and writing. */
  public static final int GA_Update = 1;

  /** Pixel type of 32-bit floating point samples. */
  public static final int GDT_Float32 = 6;

  /** Constants only. */
  private gdalconstConstants() {
  }
}
