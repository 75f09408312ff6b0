// Part of the stand-in for GDAL's raster library (package org.gdal.gdal): reads and writes GeoTIFF
// files through the JDK's javax.imageio TIFF plug-in, since GDAL's native library is not at hand.
package org.gdal.gdal;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * An open GeoTIFF file read window by window, and the writer of whole single-band Float32 GeoTIFF
 * files. The georeferencing lives in the GeoTIFF tags: pixel scale and tie point (or the full
 * transformation matrix when the grid is rotated or runs south-up), and a key directory whose
 * citation key holds the projection text. The no-data value goes into the ASCII tag 42113 that
 * GeoTIFF writers commonly use for it.
 */
final class GeoTiff implements AutoCloseable {

  private static final int MODEL_PIXEL_SCALE = 33550;
  private static final int MODEL_TIEPOINT = 33922;
  private static final int MODEL_TRANSFORMATION = 34264;
  private static final int GEO_KEY_DIRECTORY = 34735;
  private static final int GEO_DOUBLE_PARAMS = 34736;
  private static final int GEO_ASCII_PARAMS = 34737;
  private static final int NO_DATA = 42113;

  private static final int MODEL_TYPE_KEY = 1024;
  private static final int RASTER_TYPE_KEY = 1025;
  private static final int CITATION_KEY = 1026;
  private static final int GEOGRAPHIC_TYPE_KEY = 2048;
  private static final int PROJECTED_TYPE_KEY = 3072;

  /** Raster type value of grids whose coordinates name cell centres rather than corners. */
  private static final int PIXEL_IS_POINT = 2;

  /** Edge of the square tiles written when tiling is asked for. */
  private static final int TILE_SIZE = 256;

  private static final TIFFTag NO_DATA_TAG =
      new TIFFTag("GDALNoData", NO_DATA, 1 << TIFFTag.TIFF_ASCII);

  private final ImageInputStream input;
  private final ImageReader reader;

  /** Raster width in cells. */
  final int width;

  /** Raster height in cells. */
  final int height;

  /** Number of bands in the file. */
  final int bandCount;

  /** GDAL-ordered geotransform, or null when the file carries no georeferencing. */
  final double[] geoTransform;

  /** Projection text, empty when the file names none. */
  final String projection;

  /** The no-data value, or null when the file sets none. */
  final Double noData;

  /**
   * Opens a TIFF file and reads its georeferencing.
   *
   * @param path the file
   * @throws IOException when the file is missing or not a TIFF
   */
  GeoTiff(String path) throws IOException {
    File file = new File(path);
    if (!file.isFile()) {
      throw new IOException("No such file: " + path);
    }
    input = ImageIO.createImageInputStream(file);
    Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
    reader = readers.next();
    try {
      reader.setInput(input);
      // The plug-in keeps tags outside its known sets (such as the no-data tag) only when the
      // first read of the file allows unknown tags, hence this one-cell read before anything else.
      TIFFImageReadParam param = new TIFFImageReadParam();
      param.setReadUnknownTags(true);
      param.setSourceRegion(new Rectangle(0, 0, 1, 1));
      bandCount = reader.read(0, param).getRaster().getNumBands();
      width = reader.getWidth(0);
      height = reader.getHeight(0);
      TIFFDirectory directory = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
      Map<Integer, Object> keys = geoKeys(directory);
      geoTransform = readGeoTransform(directory, keys);
      projection = readProjection(keys);
      TIFFField noDataField = directory.getTIFFField(NO_DATA);
      noData = noDataField == null ? null : parseNoData(noDataField.getAsString(0));
    } catch (IOException | RuntimeException e) {
      close();
      throw e instanceof IOException io ? io : new IOException(e.getMessage(), e);
    }
  }

  /**
   * Reads one band of a window into a buffer, row by row.
   *
   * @param band the 0-based band
   * @param x the first column
   * @param y the first row
   * @param w the window width
   * @param h the window height
   * @param out receives w * h values
   * @throws IOException when the file cannot be decoded
   */
  void read(int band, int x, int y, int w, int h, float[] out) throws IOException {
    ImageReadParam param = reader.getDefaultReadParam();
    param.setSourceRegion(new Rectangle(x, y, w, h));
    Raster raster = reader.read(0, param).getRaster();
    raster.getSamples(raster.getMinX(), raster.getMinY(), w, h, band, out);
  }

  @Override
  public void close() throws IOException {
    reader.dispose();
    if (input != null) {
      input.close();
    }
  }

  /**
   * Writes a whole single-band Float32 GeoTIFF, replacing any file at the path.
   *
   * @param path the file
   * @param width the raster width
   * @param height the raster height
   * @param pixels the cells, row by row
   * @param geoTransform the GDAL-ordered geotransform, or null for none
   * @param projection the projection text, or null or empty for none
   * @param noData the no-data value, or null for none
   * @param options GDAL creation options: TILED, COMPRESS (DEFLATE, LZW, PACKBITS or NONE) and
   *     ZLEVEL are honoured; others, such as BIGTIFF, are accepted and a classic TIFF is written
   * @throws IOException when the file cannot be written
   */
  static void write(String path, int width, int height, float[] pixels, double[] geoTransform,
      String projection, Double noData, Map<String, String> options) throws IOException {
    SampleModel sampleModel = new BandedSampleModel(DataBuffer.TYPE_FLOAT, width, height, 1);
    ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
        false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
    WritableRaster raster = Raster.createWritableRaster(sampleModel,
        new DataBufferFloat(pixels, pixels.length), null);
    BufferedImage image = new BufferedImage(colorModel, raster, false, null);

    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    try {
      ImageWriteParam param = writer.getDefaultWriteParam();
      if ("YES".equalsIgnoreCase(options.get("TILED"))) {
        param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
        param.setTiling(TILE_SIZE, TILE_SIZE, 0, 0);
      }
      String compression = switch (options.getOrDefault("COMPRESS", "NONE").toUpperCase()) {
        case "DEFLATE" -> "ZLib";
        case "LZW" -> "LZW";
        case "PACKBITS" -> "PackBits";
        default -> null;
      };
      if (compression != null) {
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType(compression);
        if (options.containsKey("ZLEVEL") && compression.equals("ZLib")) {
          // ZLEVEL runs from 1 (fastest) to 9 (smallest); the plug-in takes a quality of 0 to 1.
          int level = Integer.parseInt(options.get("ZLEVEL").trim());
          param.setCompressionQuality(Math.clamp((level - 1) / 8f, 0f, 1f));
        }
      }

      IIOMetadata defaults = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
      TIFFDirectory directory = new TIFFDirectory(new TIFFTagSet[] {
          BaselineTIFFTagSet.getInstance(), GeoTIFFTagSet.getInstance(),
          new TIFFTagSet(List.of(NO_DATA_TAG))}, null);
      for (TIFFField field : TIFFDirectory.createFromMetadata(defaults).getTIFFFields()) {
        directory.addTIFFField(field);
      }
      if (geoTransform != null) {
        addGeoTransform(directory, geoTransform);
      }
      addGeoKeys(directory, projection);
      if (noData != null) {
        directory.addTIFFField(new TIFFField(NO_DATA_TAG, TIFFTag.TIFF_ASCII, 1,
            new String[] {formatNoData(noData)}));
      }

      // The stream writes over an existing file without shortening it, so the old file goes first.
      File file = new File(path);
      Files.deleteIfExists(file.toPath());
      try (ImageOutputStream output = ImageIO.createImageOutputStream(file)) {
        writer.setOutput(output);
        writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), param);
      }
    } finally {
      writer.dispose();
    }
  }

  /** Stores the geotransform as scale and tie point when north-up, else as a full matrix. */
  private static void addGeoTransform(TIFFDirectory directory, double[] gt) {
    TIFFTagSet geo = GeoTIFFTagSet.getInstance();
    if (gt[2] == 0 && gt[4] == 0 && gt[5] < 0) {
      directory.addTIFFField(new TIFFField(geo.getTag(MODEL_PIXEL_SCALE), TIFFTag.TIFF_DOUBLE, 3,
          new double[] {gt[1], -gt[5], 0}));
      directory.addTIFFField(new TIFFField(geo.getTag(MODEL_TIEPOINT), TIFFTag.TIFF_DOUBLE, 6,
          new double[] {0, 0, 0, gt[0], gt[3], 0}));
    } else {
      directory.addTIFFField(new TIFFField(geo.getTag(MODEL_TRANSFORMATION), TIFFTag.TIFF_DOUBLE,
          16, new double[] {gt[1], gt[2], 0, gt[0], gt[4], gt[5], 0, gt[3], 0, 0, 0, 0, 0, 0, 0, 1}));
    }
  }

  /**
   * Writes the key directory: model type when the projection text tells it, cells as areas, and
   * the projection text itself as the citation.
   */
  private static void addGeoKeys(TIFFDirectory directory, String projection) {
    List<int[]> keys = new ArrayList<>();
    String text = projection == null ? "" : projection.trim();
    if (text.startsWith("PROJCS") || text.startsWith("PROJCRS")) {
      keys.add(new int[] {MODEL_TYPE_KEY, 0, 1, 1});
    } else if (text.startsWith("GEOGCS") || text.startsWith("GEOGCRS")) {
      keys.add(new int[] {MODEL_TYPE_KEY, 0, 1, 2});
    }
    keys.add(new int[] {RASTER_TYPE_KEY, 0, 1, 1});
    if (!text.isEmpty()) {
      String ascii = text + "|";
      keys.add(new int[] {CITATION_KEY, GEO_ASCII_PARAMS, ascii.length(), 0});
      directory.addTIFFField(new TIFFField(GeoTIFFTagSet.getInstance().getTag(GEO_ASCII_PARAMS),
          TIFFTag.TIFF_ASCII, 1, new String[] {ascii}));
    }
    char[] values = new char[4 + 4 * keys.size()];
    values[0] = 1;
    values[1] = 1;
    values[3] = (char) keys.size();
    for (int k = 0; k < keys.size(); k++) {
      for (int i = 0; i < 4; i++) {
        values[4 + 4 * k + i] = (char) keys.get(k)[i];
      }
    }
    directory.addTIFFField(new TIFFField(GeoTIFFTagSet.getInstance().getTag(GEO_KEY_DIRECTORY),
        TIFFTag.TIFF_SHORT, values.length, values));
  }

  /** Reads the key directory into key id and value (Integer, Double or String). */
  private static Map<Integer, Object> geoKeys(TIFFDirectory directory) {
    Map<Integer, Object> keys = new HashMap<>();
    TIFFField field = directory.getTIFFField(GEO_KEY_DIRECTORY);
    if (field == null || field.getCount() < 4) {
      return keys;
    }
    TIFFField ascii = directory.getTIFFField(GEO_ASCII_PARAMS);
    TIFFField doubles = directory.getTIFFField(GEO_DOUBLE_PARAMS);
    int count = Math.min(field.getAsInt(3), (field.getCount() - 4) / 4);
    for (int k = 0; k < count; k++) {
      int id = field.getAsInt(4 + 4 * k);
      int location = field.getAsInt(5 + 4 * k);
      int length = field.getAsInt(6 + 4 * k);
      int value = field.getAsInt(7 + 4 * k);
      if (location == 0) {
        keys.put(id, value);
      } else if (location == GEO_ASCII_PARAMS && ascii != null) {
        String text = ascii.getAsString(0);
        int end = Math.min(text.length(), value + length);
        if (value < end) {
          // Each string in the ASCII parameters ends with a '|'.
          keys.put(id, text.substring(value, end).replaceAll("\\|$", ""));
        }
      } else if (location == GEO_DOUBLE_PARAMS && doubles != null && value < doubles.getCount()) {
        keys.put(id, doubles.getAsDouble(value));
      }
    }
    return keys;
  }

  /** Builds the geotransform from the matrix or from the scale and first tie point. */
  private static double[] readGeoTransform(TIFFDirectory directory, Map<Integer, Object> keys) {
    TIFFField matrix = directory.getTIFFField(MODEL_TRANSFORMATION);
    TIFFField scale = directory.getTIFFField(MODEL_PIXEL_SCALE);
    TIFFField tie = directory.getTIFFField(MODEL_TIEPOINT);
    double[] gt;
    if (matrix != null && matrix.getCount() >= 8) {
      gt = new double[] {matrix.getAsDouble(3), matrix.getAsDouble(0), matrix.getAsDouble(1),
          matrix.getAsDouble(7), matrix.getAsDouble(4), matrix.getAsDouble(5)};
    } else if (scale != null && tie != null && scale.getCount() >= 2 && tie.getCount() >= 6) {
      double sx = scale.getAsDouble(0);
      double sy = scale.getAsDouble(1);
      gt = new double[] {tie.getAsDouble(3) - tie.getAsDouble(0) * sx, sx, 0,
          tie.getAsDouble(4) + tie.getAsDouble(1) * sy, 0, -sy};
    } else {
      return null;
    }
    if (Integer.valueOf(PIXEL_IS_POINT).equals(keys.get(RASTER_TYPE_KEY))) {
      // Coordinates name the centre of the first cell; the geotransform names its corner.
      gt[0] -= (gt[1] + gt[2]) / 2;
      gt[3] -= (gt[4] + gt[5]) / 2;
    }
    return gt;
  }

  /**
   * The citation when it holds WKT or an EPSG code, else the EPSG code of the projected or
   * geographic type key, else the empty string.
   */
  private static String readProjection(Map<Integer, Object> keys) {
    if (keys.get(CITATION_KEY) instanceof String citation
        && (citation.matches("(?s)[A-Z_]+\\[.*\\]") || citation.startsWith("EPSG:"))) {
      return citation;
    }
    for (int key : new int[] {PROJECTED_TYPE_KEY, GEOGRAPHIC_TYPE_KEY}) {
      // 32767 marks a user-defined system, which has no code.
      if (keys.get(key) instanceof Integer code && code > 0 && code < 32767) {
        return "EPSG:" + code;
      }
    }
    return "";
  }

  /** The no-data value as the tag holds it: whole numbers without decimals, NaN as "nan". */
  private static String formatNoData(double value) {
    if (Double.isNaN(value)) {
      return "nan";
    }
    if (value == Math.rint(value) && Math.abs(value) < 1e15) {
      return Long.toString((long) value);
    }
    return Double.toString(value);
  }

  /** The no-data value in the tag's text, or null when the text is not a number. */
  private static Double parseNoData(String text) {
    String value = text.trim();
    if (value.equalsIgnoreCase("nan")) {
      return Double.NaN;
    }
    try {
      return Double.valueOf(value);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
