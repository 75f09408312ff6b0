// Stand-in for GDAL's Java class org.gdal.ogr.Driver: the "ESRI Shapefile" and "SQLITE" drivers of
// the vector replacement, which open and create their files, and the "CSV" driver, which reads
// tables.
package org.gdal.ogr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;

/**
 * Opens and creates the data sources of one vector format.
 */
public class Driver {

  static final String SHAPEFILE = "ESRI Shapefile";
  static final String SQLITE = "SQLITE";
  static final String CSV = "CSV";

  private static final Logger LOGGER = Logger.getLogger(Driver.class.getName());

  /** The first bytes of every SQLite database file. */
  private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);

  private final String name;

  Driver(String name) {
    this.name = name;
  }

  /**
   * Opens an existing file of this driver's format.
   *
   * @param path the file
   * @param update {@link gdalconstConstants#GA_Update} to allow edits
   * @return the data source, or null when the file is missing or of another format
   */
  public DataSource Open(String path, int update) {
    Path file = Path.of(path);
    if (!Files.isRegularFile(file)) {
      return null;
    }
    try {
      if (name.equals(SHAPEFILE)) {
        return path.toLowerCase().endsWith(".shp") ? ShapefileDataSource.open(path) : null;
      }
      if (name.equals(CSV)) {
        return path.toLowerCase().endsWith(".csv") ? CsvDataSource.open(path) : null;
      }
      byte[] head = new byte[SQLITE_HEADER.length];
      try (InputStream in = Files.newInputStream(file)) {
        if (in.readNBytes(head, 0, head.length) != head.length || !Arrays.equals(head, SQLITE_HEADER)) {
          return null;
        }
      }
      return SqliteDataSource.open(path, update != gdalconstConstants.GA_Update, false);
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, e, () -> "Cannot open " + path);
      return null;
    }
  }

  /**
   * Creates a new, empty data source.
   *
   * @param path the file to create
   * @return the data source, or null when it cannot be created or the driver only reads
   */
  public DataSource CreateDataSource(String path) {
    if (name.equals(CSV)) {
      return null;
    }
    try {
      if (name.equals(SHAPEFILE)) {
        return new ShapefileDataSource(path);
      }
      return SqliteDataSource.open(path, false, true);
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, e, () -> "Cannot create " + path);
      return null;
    }
  }

  /** Releases the driver. */
  public void delete() {
    // A driver holds no resources.
  }
}
