// Stand-in for GDAL's Java class org.gdal.gdal.Dataset: an open GeoTIFF raster, read window by
// window from its file, or a new Float32 raster held in memory and written as GeoTIFF on delete.
package org.gdal.gdal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A raster of one or more bands with its georeferencing. A dataset opened from a file reads its
 * cells from the file on demand; a created one keeps them in memory until {@link #delete()}.
 */
public class Dataset {

  private final String path;
  private final int width;
  private final int height;
  private final Band[] bands;

  /** The open file of a read dataset; null for a created one. */
  private final GeoTiff file;

  /** The cells of each band of a created dataset, row by row; null for a read one. */
  private final float[][] pixels;

  /** Creation options of a created dataset. */
  private final Map<String, String> options;

  private double[] geoTransform;
  private String projection;

  /** One no-data value for all bands, as GeoTIFF keeps it. */
  private Double noData;

  /** Set while a created dataset holds changes that are not yet in its file. */
  private boolean dirty;

  /** Opens a dataset over a GeoTIFF file. */
  Dataset(String path, GeoTiff file) {
    this.path = path;
    this.file = file;
    this.width = file.width;
    this.height = file.height;
    this.pixels = null;
    this.options = Map.of();
    this.geoTransform = file.geoTransform;
    this.projection = file.projection;
    this.noData = file.noData;
    this.bands = newBands(file.bandCount);
  }

  /** Creates an in-memory Float32 dataset that is written to the path. */
  Dataset(String path, int width, int height, int bandCount, String[] creationOptions) {
    this.path = path;
    this.file = null;
    this.width = width;
    this.height = height;
    this.pixels = new float[bandCount][width * height];
    this.options = new HashMap<>();
    if (creationOptions != null) {
      for (String option : creationOptions) {
        int split = option.indexOf('=');
        if (split > 0) {
          options.put(option.substring(0, split).trim().toUpperCase(), option.substring(split + 1));
        }
      }
    }
    this.projection = "";
    this.bands = newBands(bandCount);
    this.dirty = true;
  }

  /** Makes the band objects of the dataset. */
  private Band[] newBands(int count) {
    Band[] result = new Band[count];
    for (int i = 0; i < count; i++) {
      result[i] = new Band(this, i);
    }
    return result;
  }

  /**
   * @param index the 1-based band number
   * @return the band, or null when there is no such band
   */
  public Band GetRasterBand(int index) {
    return index >= 1 && index <= bands.length ? bands[index - 1] : null;
  }

  /**
   * @return the origin X, cell width, row rotation, origin Y, column rotation and cell height;
   *     {0, 1, 0, 0, 0, 1} when the raster has no georeferencing
   */
  public double[] GetGeoTransform() {
    return geoTransform == null ? new double[] {0, 1, 0, 0, 0, 1} : geoTransform.clone();
  }

  /**
   * @param transform the geotransform in the order {@link #GetGeoTransform()} gives it
   * @return 0
   */
  public int SetGeoTransform(double[] transform) {
    geoTransform = transform.clone();
    dirty = true;
    return 0;
  }

  /** @return the raster width in cells */
  public int GetRasterXSize() {
    return width;
  }

  /** @return the raster height in cells */
  public int GetRasterYSize() {
    return height;
  }

  /** @return the projection text (WKT or an EPSG code), empty when none is known */
  public String GetProjection() {
    return projection;
  }

  /**
   * @param projection the projection text
   * @return 0
   */
  public int SetProjection(String projection) {
    this.projection = projection == null ? "" : projection;
    dirty = true;
    return 0;
  }

  /** @return the path the dataset was opened or created with */
  public String GetDescription() {
    return path;
  }

  /**
   * Closes the dataset. A created dataset is written to its file first.
   */
  public void delete() {
    try {
      if (file != null) {
        file.close();
      } else {
        flush();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Writes a created dataset's pending changes to its file. */
  void flush() throws IOException {
    if (pixels == null || !dirty) {
      return;
    }
    if (pixels.length != 1) {
      throw new IOException("Only single-band rasters can be written: " + path);
    }
    GeoTiff.write(path, width, height, pixels[0], geoTransform, projection, noData, options);
    dirty = false;
  }

  /** @return the no-data value, or null when none is set */
  Double noData() {
    return noData;
  }

  /** Sets the no-data value of all bands. */
  void setNoData(double value) {
    // Cells never written read back as no-data, so a fresh raster is filled with the value.
    if (pixels != null && noData == null) {
      for (float[] band : pixels) {
        Arrays.fill(band, (float) value);
      }
    }
    noData = value;
    dirty = true;
  }

  /** Copies one band of a window into a buffer. */
  void read(int band, int x, int y, int w, int h, float[] out) throws IOException {
    checkWindow(x, y, w, h, out);
    if (file != null) {
      file.read(band, x, y, w, h, out);
      return;
    }
    for (int row = 0; row < h; row++) {
      System.arraycopy(pixels[band], (y + row) * width + x, out, row * w, w);
    }
  }

  /** Copies a buffer into one band of a window of a created dataset. */
  void write(int band, int x, int y, int w, int h, float[] in) throws IOException {
    checkWindow(x, y, w, h, in);
    if (pixels == null) {
      throw new IOException("Raster opened read-only: " + path);
    }
    for (int row = 0; row < h; row++) {
      System.arraycopy(in, row * w, pixels[band], (y + row) * width + x, w);
    }
    dirty = true;
  }

  /** Refuses a window outside the raster or a buffer too small for it. */
  private void checkWindow(int x, int y, int w, int h, float[] buffer) {
    if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > width || y + h > height
        || buffer.length < w * h) {
      throw new IllegalArgumentException(String.format(
          "Window %d,%d %dx%d does not fit raster %dx%d or buffer of %d", x, y, w, h, width, height,
          buffer.length));
    }
  }
}
