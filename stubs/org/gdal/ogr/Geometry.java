// Stand-in for GDAL's Java class org.gdal.ogr.Geometry: a geometry of the vector replacement, held
// as a JTS geometry and exchanged as WKB.
package org.gdal.ogr;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * A point, line, polygon or collection, with Z values when it has them.
 */
public class Geometry {

  /** Flag added to a geometry type when the geometry has Z values. */
  private static final int TYPE_25D_FLAG = 0x80000000;

  private final org.locationtech.jts.geom.Geometry shape;

  Geometry(org.locationtech.jts.geom.Geometry shape) {
    this.shape = shape;
  }

  /**
   * @param wkb well-known binary, in either byte order, with or without Z values
   * @return the geometry, or null when the bytes are not valid WKB
   */
  public static Geometry CreateFromWkb(byte[] wkb) {
    try {
      return new Geometry(new WKBReader().read(wkb));
    } catch (ParseException | RuntimeException e) {
      return null;
    }
  }

  /** @return little-endian well-known binary, with Z values when the geometry has them */
  public byte[] ExportToWkb() {
    return new WKBWriter(hasZ() ? 3 : 2, ByteOrderValues.LITTLE_ENDIAN).write(shape);
  }

  /** @return an independent copy */
  public Geometry Clone() {
    return new Geometry(shape.copy());
  }

  /**
   * @return the type, such as {@link ogr#wkbPolygon}, with the high bit set when the geometry has Z
   *     values; {@link ogr#wkbUnknown} for a type the library does not name
   */
  public int GetGeometryType() {
    int type = switch (shape.getGeometryType()) {
      case org.locationtech.jts.geom.Geometry.TYPENAME_POINT -> ogr.wkbPoint;
      case org.locationtech.jts.geom.Geometry.TYPENAME_LINESTRING,
          org.locationtech.jts.geom.Geometry.TYPENAME_LINEARRING -> ogr.wkbLineString;
      case org.locationtech.jts.geom.Geometry.TYPENAME_POLYGON -> ogr.wkbPolygon;
      case org.locationtech.jts.geom.Geometry.TYPENAME_MULTIPOINT -> ogr.wkbMultiPoint;
      case org.locationtech.jts.geom.Geometry.TYPENAME_MULTILINESTRING -> ogr.wkbMultiLineString;
      case org.locationtech.jts.geom.Geometry.TYPENAME_MULTIPOLYGON -> ogr.wkbMultiPolygon;
      default -> ogr.wkbUnknown;
    };
    return hasZ() && type != ogr.wkbUnknown ? type | TYPE_25D_FLAG : type;
  }

  /** Releases the geometry. */
  public void delete() {
    // Nothing is held beyond the object itself.
  }

  /** @return the JTS geometry held */
  org.locationtech.jts.geom.Geometry shape() {
    return shape;
  }

  /** Whether any coordinate has a Z value. */
  private boolean hasZ() {
    for (Coordinate coordinate : shape.getCoordinates()) {
      if (!Double.isNaN(coordinate.getZ())) {
        return true;
      }
    }
    return false;
  }
}
