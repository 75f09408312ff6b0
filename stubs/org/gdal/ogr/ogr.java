// Stand-in for GDAL's Java entry class org.gdal.ogr.ogr: the constants of the vector library and
// the opening of "ESRI Shapefile", "SQLITE" and "CSV" files, since GDAL's native library is not at
// hand.
package org.gdal.ogr;

import java.util.List;

/**
 * Static entry points and constants of the vector replacement.
 */
public class ogr {

  /** Geometry type of a layer whose features mix types. */
  public static final int wkbUnknown = 0;

  /** Geometry type of points. */
  public static final int wkbPoint = 1;

  /** Geometry type of line strings. */
  public static final int wkbLineString = 2;

  /** Geometry type of polygons. */
  public static final int wkbPolygon = 3;

  /** Geometry type of multi-points. */
  public static final int wkbMultiPoint = 4;

  /** Geometry type of multi-line strings. */
  public static final int wkbMultiLineString = 5;

  /** Geometry type of multi-polygons. */
  public static final int wkbMultiPolygon = 6;

  /** Field type of 32-bit integers. */
  public static final int OFTInteger = 0;

  /** Field type of double precision numbers. */
  public static final int OFTReal = 2;

  /** Field type of text. */
  public static final int OFTString = 4;

  /** Field type of 64-bit integers. */
  public static final int OFTInteger64 = 12;

  /** Layer capability of grouping edits in transactions. */
  public static final String OLCTransactions = "Transactions";

  /** The drivers, tried in this order when a file is opened. */
  private static final List<String> DRIVERS = List.of(Driver.SHAPEFILE, Driver.SQLITE, Driver.CSV);

  /** Static members only. */
  private ogr() {
  }

  /**
   * Registers the vector drivers. The replacement's drivers are a fixed list, so nothing is left
   * to do.
   */
  public static void RegisterAll() {
  }

  /**
   * Opens a vector file with the first driver that recognizes it.
   *
   * @param path a shapefile (.shp), a SQLite file or a table (.csv)
   * @param update {@link org.gdal.gdalconst.gdalconstConstants#GA_Update} to allow edits
   * @return the data source, or null when no driver can open the file
   */
  public static DataSource Open(String path, int update) {
    for (String name : DRIVERS) {
      DataSource source = new Driver(name).Open(path, update);
      if (source != null) {
        return source;
      }
    }
    return null;
  }

  /**
   * @param name "ESRI Shapefile", "SQLITE" or "CSV"
   * @return the driver, or null for any other name
   */
  public static Driver GetDriverByName(String name) {
    for (String known : DRIVERS) {
      if (known.equalsIgnoreCase(name)) {
        return new Driver(known);
      }
    }
    return null;
  }
}
