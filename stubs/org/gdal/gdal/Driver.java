// Stand-in for GDAL's Java class org.gdal.gdal.Driver: the "GTiff" driver of the raster
// replacement, which creates Float32 GeoTIFF files.
package org.gdal.gdal;

import org.gdal.gdalconst.gdalconstConstants;

/**
 * Creates new GeoTIFF rasters.
 */
public class Driver {

  Driver() {
  }

  /**
   * Creates a raster held in memory until its dataset is deleted, when it is written to the path.
   *
   * @param path the GeoTIFF file to write
   * @param xsize the width in cells
   * @param ysize the height in cells
   * @param bands the number of bands; only single-band rasters can be written
   * @param type the pixel type; only {@link gdalconstConstants#GDT_Float32}
   * @param options creation options such as "TILED=YES" or "COMPRESS=DEFLATE"
   * @return the new dataset
   */
  public Dataset Create(String path, int xsize, int ysize, int bands, int type, String[] options) {
    if (type != gdalconstConstants.GDT_Float32) {
      throw new IllegalArgumentException("Only Float32 rasters can be created: " + type);
    }
    return new Dataset(path, xsize, ysize, bands, options);
  }

  /** Releases the driver. */
  public void delete() {
    // A driver holds no resources.
  }
}
