package hms.hydrology.geometry;

import java.util.ArrayList;
import java.util.List;

import hms.geo.buffer.PolygonCleaner;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;
import org.locationtech.jts.operation.linemerge.LineMerger;
import org.locationtech.jts.operation.union.CascadedPolygonUnion;

/**
 * Union geometries, closing narrow sliver gaps between polygons.
 *
 * <p>Polygons are handled through a buffer grow/shrink operation. Each input
 * polygon is cleaned and buffered by {@code tolerance}; the buffered polygons
 * are unioned and the union result is then buffered by {@code -tolerance}.
 * Gaps between polygons narrower than about twice the tolerance are closed
 * this way. The tolerance is in source coordinate units.</p>
 *
 * <p>Point and line inputs are also accepted. Points are unioned and lines are
 * merged with JTS operations; the sliver tolerance applies only to polygons.</p>
 */
public final class SliverUnion {

    /** Union with a default sliver tolerance (0.1). */
    public static Geometry union2(List<Geometry> geometries) {
        return unionWithTolerance(geometries, 0.1);
    }

    /**
     * Union with a caller-supplied sliver tolerance (in source coordinate units).
     *
     * @param geometries input geometries to union
     * @param sliverTol  buffer distance used to close sliver gaps; must not be negative
     * @return union of the input geometries
     */
    public static Geometry unionWithTolerance(List<Geometry> geometries, double sliverTol) {
        // Written as a negated >= so NaN is rejected too.
        if (!(sliverTol >= 0)) {
            throw new IllegalArgumentException("sliver tolerance must not be negative: " + sliverTol);
        }
        // Output uses the first input's factory, keeping its precision model and SRID; empty input
        // yields an empty MultiPolygon.
        GeometryFactory gf = geometries.isEmpty() ? new GeometryFactory() : geometries.getFirst().getFactory();

        List<Geometry> points = new ArrayList<>();
        List<Geometry> lines = new ArrayList<>();
        List<Geometry> polygons = new ArrayList<>();
        for (Geometry g : geometries) {
            distribute(g, points, lines, polygons);
        }

        List<Geometry> results = new ArrayList<>();
        if (!points.isEmpty()) {
            results.add(unionPoints(points, gf));
        }
        if (!lines.isEmpty()) {
            results.add(mergeLines(lines, gf));
        }
        if (!polygons.isEmpty()) {
            Geometry polygonPart = unionPolygons(polygons, gf, sliverTol);
            if (!polygonPart.isEmpty()) {
                results.add(polygonPart);
            }
        }

        if (results.isEmpty()) {
            return gf.createMultiPolygon();
        }
        if (results.size() == 1) {
            return results.getFirst();
        }

        // Mixed kinds come back as a GeometryCollection.
        return gf.buildGeometry(results);
    }

    private static void distribute(Geometry geometry, List<Geometry> points, List<Geometry> lines, List<Geometry> polygons) {
        // Multi types match Puntal, Lineal or Polygonal whole; only plain collections reach
        // default and are recursed into.
        switch (geometry) {
            case Puntal puntal -> points.add(geometry);
            case Lineal lineal -> lines.add(geometry);
            case Polygonal polygonal -> polygons.add(geometry);
            default -> {
                for (int i = 0; i < geometry.getNumGeometries(); i++) {
                    distribute(geometry.getGeometryN(i), points, lines, polygons);
                }
            }
        }
    }

    private static Geometry unionPoints(List<Geometry> points, GeometryFactory gf) {
        return gf.buildGeometry(points).union();
    }

    private static Geometry mergeLines(List<Geometry> lines, GeometryFactory gf) {
        LineMerger merger = new LineMerger();
        for (Geometry line : lines) {
            merger.add(line);
        }
        // Lines are joined only where their ends meet; crossing lines are not split.
        return gf.buildGeometry(merger.getMergedLineStrings());
    }

    private static Geometry unionPolygons(List<Geometry> polygons, GeometryFactory gf, double tol) {
        List<Geometry> grown = new ArrayList<>();
        for (Geometry g : polygons) {
            Geometry cleaned = PolygonCleaner.clean(g);
            if (!cleaned.isEmpty()) {
                // Growing each polygon first makes gaps narrower than about twice tol overlap:
                // with tol 0.1, a 0.15 gap closes.
                grown.add(grow(cleaned, tol));
            }
        }
        if (grown.isEmpty()) return gf.createMultiPolygon();
        Geometry unioned = new CascadedPolygonUnion(grown).union();
        // Shrinking by the same distance pulls the outer boundary back. Mitre joins keep the
        // corners from rounding off.
        return shrink(unioned, tol);
    }

    private static Geometry shrink(Geometry g, double tol) {
        return buffer(g, -tol);
    }

    private static Geometry grow(Geometry g, double tol) {
        return buffer(g, tol);
    }

    private static Geometry buffer(Geometry g, double distance) {
        // A zero tolerance skips buffering, leaving a plain union of the cleaned polygons.
        if (distance == 0) return g;
        BufferParameters params = new BufferParameters();
        params.setEndCapStyle(BufferParameters.CAP_ROUND);
        params.setJoinStyle(BufferParameters.JOIN_MITRE);
        Geometry buffered = BufferOp.bufferOp(g, distance, params);
        // BufferOp returns a new geometry, so user data is copied across by hand.
        buffered.setUserData(g.getUserData());
        return buffered;
    }
}
