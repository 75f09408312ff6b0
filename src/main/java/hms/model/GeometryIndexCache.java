/*
 * Maps spatial elements to cell indices of a grid geometry and caches each element's result in a
 * map keyed by the element. getIndices either reprojects the element's geometry into the grid's
 * coordinate system and asks the grid for covering cells, or lets the element compute its own
 * indices. clearCache empties the map and the resolver; invalidate also drops the valid flag.
 */
package hms.model;

import hms.grid.GridGeometry;
import hms.geo.transform.GridResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.locationtech.jts.geom.Geometry;

public class GeometryIndexCache {

  private final GridGeometry geometrySource;
  private final GridResolver transform;
  private final Map<SpatialElement, int[]> indexCache;
  /**
   * Set true by both constructors; only invalidate sets it false.
   */
  private final AtomicBoolean valid = new AtomicBoolean();

  public GeometryIndexCache(GridGeometry geometrySource) {
    this.geometrySource = geometrySource;
    this.transform = new GridResolver();
    this.indexCache = new HashMap<>();
    this.valid.set(true);
  }

  private GeometryIndexCache(GeometryIndexCacheBuilder builder) {
    // The grid is built by the builder's factory from its source and settings.
    this.geometrySource = builder.factory.create(builder.source, builder.settings);
    this.transform = new GridResolver();
    this.indexCache = new HashMap<>();
    this.valid.set(true);
  }

  public static GeometryIndexCacheBuilder builder() {
    return new GeometryIndexCacheBuilder();
  }


  // Computes the indices once per element and caches them.
  public int[] getIndices(SpatialElement element) {
    final int[] iArray;

    // A cached array is handed out as is, so every caller shares one instance per element.
    if (!indexCache.containsKey(element)) {
      Geometry targetGeometry = element.getGeometry();
      if (element.usesGeometry()) {
        // A null geometry fails only for elements that use geometry; it raises ModelException
        // naming the element.
        if (targetGeometry == null) {
          throw new ModelException(String
              .format("Geometry could not be retrieved for element \"%s\".", element.getElement().getName()));
        }

        Geometry transformed = transform.getTransform(element.getCoordinateSystem(), geometrySource.getCoordinateSystem())
            .transform(targetGeometry);
        iArray = geometrySource.getIndices(transformed);
      } else {
        iArray = element.getIndices(geometrySource);
      }
      indexCache.put(element, iArray);
    } else {
      iArray = indexCache.get(element);
    }
    return iArray;
  }

  /**
   * Looks up the cells that cover a shape given in the coverage's own coordinates. Unlike
   * getIndices, nothing is projected or cached.
   *
   * @param geometry the shape
   * @return the indices of the covering cells
   */
  public int[] indexOf(Geometry geometry) {
    return geometrySource.getIndices(geometry);
  }

  /**
   * Leaves the valid flag untouched; indices are recomputed on the next request.
   */
  public void clearCache() {
    indexCache.clear();
    transform.clear();
  }

  public void invalidate() {
    valid.set(false);
    clearCache();
  }

  public boolean isValid() {
    return valid.get();
  }

}
