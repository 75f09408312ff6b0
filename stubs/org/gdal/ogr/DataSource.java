// Stand-in for GDAL's Java class org.gdal.ogr.DataSource: an open vector file of the replacement,
// a shapefile or a SQLite file, holding its layers.
package org.gdal.ogr;

import org.gdal.osr.SpatialReference;

/**
 * An open vector file and its layers. A layer is the same object each time it is asked for, and
 * asking for it starts its sequential reading over.
 */
public abstract class DataSource {

  DataSource() {
  }

  /**
   * @param name the layer name, matched without regard to case
   * @return the layer, or null when there is none of that name
   */
  public abstract Layer GetLayer(String name);

  /**
   * @param index the 0-based layer position
   * @return the layer, or null when there is none at that position
   */
  public abstract Layer GetLayer(int index);

  /**
   * Adds a layer.
   *
   * @param name the layer name
   * @param srs the spatial reference of its geometries, or null
   * @param geomType the geometry type of its features, such as {@link ogr#wkbPolygon}
   * @return the new layer, or null when it cannot be created
   */
  public abstract Layer CreateLayer(String name, SpatialReference srs, int geomType);

  /**
   * Starts grouping edits; formats without transactions apply each edit at once.
   *
   * @return 0
   */
  public int StartTransaction() {
    return 0;
  }

  /**
   * Ends a group of edits started with {@link #StartTransaction()}.
   *
   * @return 0
   */
  public int CommitTransaction() {
    return 0;
  }

  /**
   * Ends a group of edits started with {@link #StartTransaction()} without keeping them; formats
   * without transactions have applied each edit already.
   *
   * @return 0
   */
  public int RollbackTransaction() {
    return 0;
  }

  /** Writes pending edits to the file. */
  public abstract void FlushCache();

  /** Writes pending edits and closes the file. */
  public abstract void delete();
}
