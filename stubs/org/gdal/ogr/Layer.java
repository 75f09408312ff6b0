// Stand-in for GDAL's Java class org.gdal.ogr.Layer: one layer of features in a vector file of the
// replacement.
package org.gdal.ogr;

import org.gdal.osr.SpatialReference;

/**
 * The features of one layer, read in FID order by {@link #GetNextFeature()} or by FID. Features
 * handed out are copies; edits go through {@link #CreateFeature(Feature)} and
 * {@link #DeleteFeature(long)}.
 */
public abstract class Layer {

  /** Error code of success. */
  static final int OK = 0;

  /** Error code of a geometry that the layer cannot hold. */
  static final int UNSUPPORTED_GEOMETRY = 3;

  /** Error code of a feature id that names no feature. */
  static final int NO_SUCH_FEATURE = 6;

  Layer() {
  }

  /** Starts sequential reading over from the first feature. */
  abstract void resetReading();

  /** @return the next feature in FID order, or null after the last */
  public abstract Feature GetNextFeature();

  /**
   * @param fid the feature id
   * @return the feature, or null when there is none with that id
   */
  public abstract Feature GetFeature(long fid);

  /** @return the number of features */
  public abstract long GetFeatureCount();

  /** @return the layer's field and geometry definition, which grows as fields are created */
  public abstract FeatureDefn GetLayerDefn();

  /** @return a copy of the layer's spatial reference, or null when it has none */
  public abstract SpatialReference GetSpatialRef();

  /**
   * @param capability a capability name such as {@link ogr#OLCTransactions}
   * @return whether the layer has it
   */
  public abstract boolean TestCapability(String capability);

  /**
   * Adds a field to the layer.
   *
   * @param field the field's name and type
   * @return 0
   */
  public abstract int CreateField(FieldDefn field);

  /**
   * Adds a feature. A feature with its FID set takes that id where the format keeps ids;
   * the id given is set on the feature.
   *
   * @param feature the feature
   * @return 0, or 3 when the layer cannot hold the feature's geometry
   */
  public abstract int CreateFeature(Feature feature);

  /**
   * @param fid the id of the feature to remove
   * @return 0, or 6 when there is no such feature
   */
  public abstract int DeleteFeature(long fid);

  /** Releases the layer handle; the layer stays with its data source. */
  public void delete() {
    // The data source owns the layer.
  }
}
