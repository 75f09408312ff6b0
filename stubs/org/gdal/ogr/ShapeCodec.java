// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): encodes and decodes the
// geometry records of ESRI shapefiles (.shp).
package org.gdal.ogr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.algorithm.PointLocation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Shape records as the shapefile format lays them out: little-endian, a type code first, then the
 * points. Polygon rings are written with shells clockwise and holes counter-clockwise, and read
 * back the same way. Measures are not kept.
 */
final class ShapeCodec {

  static final int NULL = 0;
  static final int POINT = 1;
  static final int POLYLINE = 3;
  static final int POLYGON = 5;
  static final int MULTIPOINT = 8;

  /** Added to a shape type for its form with Z values. */
  static final int Z = 10;

  /** Added to a shape type for its form with measures. */
  private static final int M = 20;

  private static final GeometryFactory FACTORY = new GeometryFactory();

  /** Static members only. */
  private ShapeCodec() {
  }

  /**
   * @param geometryType a layer geometry type, high bit set for Z values
   * @return the shape type that holds it, or {@link #NULL} when the type alone does not tell
   */
  static int shapeTypeOf(int geometryType) {
    int base = switch (geometryType & 0xff) {
      case ogr.wkbPoint -> POINT;
      case ogr.wkbMultiPoint -> MULTIPOINT;
      case ogr.wkbLineString, ogr.wkbMultiLineString -> POLYLINE;
      case ogr.wkbPolygon, ogr.wkbMultiPolygon -> POLYGON;
      default -> NULL;
    };
    return base != NULL && geometryType < 0 ? base + Z : base;
  }

  /**
   * @param shape a JTS geometry
   * @param shapeType the layer's shape type
   * @return whether a record of that type can hold the geometry
   */
  static boolean fits(org.locationtech.jts.geom.Geometry shape, int shapeType) {
    return switch (shapeType % Z) {
      case POINT -> shape instanceof Point;
      case MULTIPOINT -> shape instanceof MultiPoint || shape instanceof Point;
      case POLYLINE -> shape instanceof LineString || shape instanceof MultiLineString;
      case POLYGON -> shape instanceof Polygon || shape instanceof MultiPolygon;
      default -> false;
    };
  }

  /**
   * Encodes a record's content.
   *
   * @param shape the geometry, or null for a null shape
   * @param shapeType the layer's shape type, which the geometry must fit
   * @return the record content
   */
  static byte[] encode(org.locationtech.jts.geom.Geometry shape, int shapeType) {
    if (shape == null || shape.isEmpty()) {
      return buffer(4).putInt(NULL).array();
    }
    boolean hasZ = shapeType > Z;
    int base = shapeType % Z;
    if (base == POINT) {
      Coordinate c = shape.getCoordinate();
      ByteBuffer out = buffer(hasZ ? 36 : 20).putInt(shapeType).putDouble(c.x).putDouble(c.y);
      if (hasZ) {
        out.putDouble(z(c)).putDouble(0);
      }
      return out.array();
    }
    List<Coordinate[]> parts = parts(shape, base);
    int points = 0;
    for (Coordinate[] part : parts) {
      points += part.length;
    }
    boolean multiPoint = base == MULTIPOINT;
    int size = 4 + 32 + 4 + (multiPoint ? 0 : 4 + 4 * parts.size()) + 16 * points
        + (hasZ ? 16 + 8 * points : 0);
    ByteBuffer out = buffer(size).putInt(shapeType);
    Envelope box = shape.getEnvelopeInternal();
    out.putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX())
        .putDouble(box.getMaxY());
    if (!multiPoint) {
      out.putInt(parts.size());
    }
    out.putInt(points);
    if (!multiPoint) {
      int start = 0;
      for (Coordinate[] part : parts) {
        out.putInt(start);
        start += part.length;
      }
    }
    for (Coordinate[] part : parts) {
      for (Coordinate c : part) {
        out.putDouble(c.x).putDouble(c.y);
      }
    }
    if (hasZ) {
      double[] range = zRange(shape);
      out.putDouble(range[0]).putDouble(range[1]);
      for (Coordinate[] part : parts) {
        for (Coordinate c : part) {
          out.putDouble(z(c));
        }
      }
    }
    return out.array();
  }

  /**
   * Decodes a record's content.
   *
   * @param content the record content
   * @return the geometry, or null for a null shape or a type this codec does not read
   */
  static org.locationtech.jts.geom.Geometry decode(byte[] content) {
    ByteBuffer in = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
    int type = in.getInt();
    boolean hasZ = type > Z && type < M;
    int base = type % Z;
    if (type == NULL || type > M + Z) {
      return null;
    }
    if (base == POINT) {
      Coordinate c = new Coordinate(in.getDouble(), in.getDouble());
      if (hasZ) {
        c.setZ(in.getDouble());
      }
      return FACTORY.createPoint(c);
    }
    in.position(in.position() + 32);
    int partCount = base == MULTIPOINT ? 1 : in.getInt();
    int pointCount = in.getInt();
    int[] starts = new int[partCount];
    if (base != MULTIPOINT) {
      for (int i = 0; i < partCount; i++) {
        starts[i] = in.getInt();
      }
    }
    Coordinate[] points = new Coordinate[pointCount];
    for (int i = 0; i < pointCount; i++) {
      points[i] = new Coordinate(in.getDouble(), in.getDouble());
    }
    if (hasZ) {
      in.position(in.position() + 16);
      for (Coordinate c : points) {
        c.setZ(in.getDouble());
      }
    }
    if (base == MULTIPOINT) {
      return FACTORY.createMultiPointFromCoords(points);
    }
    List<Coordinate[]> parts = new ArrayList<>();
    for (int i = 0; i < partCount; i++) {
      int end = i + 1 < partCount ? starts[i + 1] : pointCount;
      Coordinate[] part = new Coordinate[end - starts[i]];
      System.arraycopy(points, starts[i], part, 0, part.length);
      parts.add(part);
    }
    return base == POLYGON ? polygons(parts) : lines(parts);
  }

  /** A little-endian buffer of the size. */
  private static ByteBuffer buffer(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  /** The Z value of a coordinate, 0 when it has none. */
  private static double z(Coordinate c) {
    return Double.isNaN(c.getZ()) ? 0 : c.getZ();
  }

  /** The least and greatest Z value of a geometry. */
  private static double[] zRange(org.locationtech.jts.geom.Geometry shape) {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (Coordinate c : shape.getCoordinates()) {
      min = Math.min(min, z(c));
      max = Math.max(max, z(c));
    }
    return new double[] {min, max};
  }

  /** The point runs of a geometry: one per line, one per ring, or all points of a multi-point. */
  private static List<Coordinate[]> parts(org.locationtech.jts.geom.Geometry shape, int base) {
    List<Coordinate[]> parts = new ArrayList<>();
    if (base == MULTIPOINT) {
      parts.add(shape.getCoordinates());
      return parts;
    }
    for (int i = 0; i < shape.getNumGeometries(); i++) {
      org.locationtech.jts.geom.Geometry element = shape.getGeometryN(i);
      if (element instanceof Polygon polygon) {
        parts.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
        for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
          parts.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
        }
      } else {
        parts.add(element.getCoordinates());
      }
    }
    return parts;
  }

  /** The ring reversed if needed so that it runs counter-clockwise exactly when asked to. */
  private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
    if (ring.length >= 4 && Orientation.isCCW(ring) != counterClockwise) {
      Coordinate[] reversed = new Coordinate[ring.length];
      for (int i = 0; i < ring.length; i++) {
        reversed[i] = ring[ring.length - 1 - i];
      }
      return reversed;
    }
    return ring;
  }

  /** One line string per part; a multi-line string when there are several. */
  private static org.locationtech.jts.geom.Geometry lines(List<Coordinate[]> parts) {
    LineString[] lines = new LineString[parts.size()];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = FACTORY.createLineString(parts.get(i));
    }
    return lines.length == 1 ? lines[0] : FACTORY.createMultiLineString(lines);
  }

  /**
   * Builds polygons from rings: clockwise rings are shells, and each counter-clockwise ring is a
   * hole of the first shell around it. A ring inside no shell, or every ring when none runs
   * clockwise, stands as a shell of its own.
   */
  private static org.locationtech.jts.geom.Geometry polygons(List<Coordinate[]> parts) {
    List<Coordinate[]> shells = new ArrayList<>();
    List<Coordinate[]> holes = new ArrayList<>();
    for (Coordinate[] part : parts) {
      Coordinate[] ring = closed(part);
      if (ring.length < 4) {
        continue;
      }
      (Orientation.isCCW(ring) ? holes : shells).add(ring);
    }
    List<List<LinearRing>> owned = new ArrayList<>();
    for (int i = 0; i < shells.size(); i++) {
      owned.add(new ArrayList<>());
    }
    for (Coordinate[] hole : holes) {
      int owner = -1;
      for (int s = 0; s < shells.size() && owner < 0; s++) {
        if (PointLocation.isInRing(hole[0], shells.get(s))) {
          owner = s;
        }
      }
      if (owner < 0) {
        shells.add(hole);
        owned.add(new ArrayList<>());
      } else {
        owned.get(owner).add(FACTORY.createLinearRing(hole));
      }
    }
    Polygon[] polygons = new Polygon[shells.size()];
    for (int s = 0; s < polygons.length; s++) {
      polygons[s] = FACTORY.createPolygon(FACTORY.createLinearRing(shells.get(s)),
          owned.get(s).toArray(new LinearRing[0]));
    }
    return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
  }

  /** The ring with its first point repeated at the end when it is missing there. */
  private static Coordinate[] closed(Coordinate[] ring) {
    if (ring.length == 0 || ring[0].equals2D(ring[ring.length - 1])) {
      return ring;
    }
    Coordinate[] closed = new Coordinate[ring.length + 1];
    System.arraycopy(ring, 0, closed, 0, ring.length);
    closed[ring.length] = ring[0].copy();
    return closed;
  }
}
