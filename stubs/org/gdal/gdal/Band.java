// Stand-in for GDAL's Java class org.gdal.gdal.Band: one band of a GeoTIFF raster in the GDAL
// replacement, with window reads and writes, the no-data value and min/max statistics.
package org.gdal.gdal;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.gdal.gdalconst.gdalconstConstants;

/**
 * One band of a {@link Dataset}. Cells move as 32-bit floats; statistics skip no-data and NaN
 * cells.
 */
public class Band {

  /** Cells read per pass when a whole band is scanned. */
  private static final int SCAN_CELLS = 1 << 22;

  private final Dataset dataset;
  private final int index;

  /** Minimum and maximum from the last {@link #ComputeStatistics(boolean)}, or null. */
  private double[] statistics;

  Band(Dataset dataset, int index) {
    this.dataset = dataset;
    this.index = index;
  }

  /**
   * Reads a window of cells.
   *
   * @param xoff the first column
   * @param yoff the first row
   * @param xsize the window width
   * @param ysize the window height
   * @param bufType the buffer type; only {@link gdalconstConstants#GDT_Float32} is supported
   * @param array receives the cells row by row
   * @return 0
   */
  public int ReadRaster(int xoff, int yoff, int xsize, int ysize, int bufType, float[] array) {
    checkType(bufType);
    try {
      dataset.read(index, xoff, yoff, xsize, ysize, array);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return 0;
  }

  /**
   * Writes a window of cells into a created raster.
   *
   * @param xoff the first column
   * @param yoff the first row
   * @param xsize the window width
   * @param ysize the window height
   * @param bufType the buffer type; only {@link gdalconstConstants#GDT_Float32} is supported
   * @param array the cells row by row
   * @return 0
   */
  public int WriteRaster(int xoff, int yoff, int xsize, int ysize, int bufType, float[] array) {
    checkType(bufType);
    try {
      dataset.write(index, xoff, yoff, xsize, ysize, array);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    statistics = null;
    return 0;
  }

  /**
   * @param value the no-data value, shared by all bands of the raster
   * @return 0
   */
  public int SetNoDataValue(double value) {
    dataset.setNoData(value);
    statistics = null;
    return 0;
  }

  /** @param value receives the no-data value in its first element, or null when none is set */
  public void GetNoDataValue(Double[] value) {
    value[0] = dataset.noData();
  }

  /**
   * Scans the band for its least and greatest valid cell.
   *
   * @param minMax receives the minimum and the maximum; NaN when no cell is valid
   */
  public void ComputeRasterMinMax(double[] minMax) {
    double[] range = scan();
    minMax[0] = range[0];
    minMax[1] = range[1];
  }

  /**
   * Computes the band's minimum and maximum, which {@link #GetMinimum(Double[])} and
   * {@link #GetMaximum(Double[])} then give. Every cell is read, approximate or not.
   *
   * @param approxOk whether an estimate would do
   * @return 0
   */
  public int ComputeStatistics(boolean approxOk) {
    statistics = scan();
    return 0;
  }

  /** @param value receives the computed minimum, or null before statistics are computed */
  public void GetMinimum(Double[] value) {
    value[0] = statistics == null ? null : statistics[0];
  }

  /** @param value receives the computed maximum, or null before statistics are computed */
  public void GetMaximum(Double[] value) {
    value[0] = statistics == null ? null : statistics[1];
  }

  /** Writes pending changes of a created raster to its file. */
  public void FlushCache() {
    try {
      dataset.flush();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Releases the band; its dataset stays open. */
  public void delete() {
    // The band holds nothing of its own beyond its dataset.
  }

  /** Refuses buffers of any type but Float32. */
  private static void checkType(int bufType) {
    if (bufType != gdalconstConstants.GDT_Float32) {
      throw new IllegalArgumentException("Only Float32 buffers are supported: " + bufType);
    }
  }

  /** Reads the band in strips of whole rows and returns its valid minimum and maximum. */
  private double[] scan() {
    int width = dataset.GetRasterXSize();
    int height = dataset.GetRasterYSize();
    Double noData = dataset.noData();
    float skip = noData == null ? Float.NaN : noData.floatValue();
    int rows = Math.max(1, Math.min(height, SCAN_CELLS / Math.max(1, width)));
    float[] strip = new float[width * rows];
    double min = Double.NaN;
    double max = Double.NaN;
    for (int y = 0; y < height; y += rows) {
      int h = Math.min(rows, height - y);
      ReadRaster(0, y, width, h, gdalconstConstants.GDT_Float32, strip);
      for (int i = 0; i < width * h; i++) {
        float v = strip[i];
        if (Float.isNaN(v) || v == skip) {
          continue;
        }
        if (Double.isNaN(min) || v < min) {
          min = v;
        }
        if (Double.isNaN(max) || v > max) {
          max = v;
        }
      }
    }
    return new double[] {min, max};
  }
}
