package hms.geo.buffer;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.geom.util.PolygonExtracter;

/**
 * Utility for cleaning buffered polygons.
 */
public final class PolygonCleaner {

    /**
     * Given a buffered geometry,
     * <ol>
     * <li> Retain any polygons that may be present, discarding lines and points.</li>
     * <li> Fix an invalid result, removing collapsed points and lines.</li>
     * </ol>
     *
     * @param geometry The geometry to clean.
     *
     * @return A cleaned geometry.
     */
    public static Geometry clean(final Geometry geometry) {

        // Retain any polygons that may be present; discard lines and points
        final Geometry geometry2 = toPolygonal(geometry);

        // Validate the geometry with a goal of returning a valid one
        if (!geometry2.isEmpty() && !geometry2.isValid()) {
            // The fixer can return a collection that holds lines or points, so its result is
            // filtered to polygons a second time. An empty filtered geometry skips validation
            // entirely.
            return toPolygonal(fixInvalid(geometry2));
        }

        // Return a valid geometry
        return geometry2;
    }

    /**
     * Converts a non-empty input geometry to polygonal, discarding all non-polygonal elements.
     * If the input is already polygonal, it will be returned as-is.
     *
     * @param geometry The input geometry to convert to polygonal.
     *
     * @return A polygonal geometry. The geometry may be empty if the input has no polygons.
     */
    private static Geometry toPolygonal(final Geometry geometry) {

        // Polygons or multipolygons are returned as-is
        if (geometry instanceof Polygon || geometry instanceof MultiPolygon) {
            // The same instance is returned, not a copy, and it may still be invalid; clean checks
            // validity next.
            return geometry;
        } else {
            // Return an empty geometry
            if (geometry.isEmpty()) {
                // Empty input gives an empty multipolygon from the input's own factory, so the
                // result is always polygonal and keeps that factory's settings.
                return geometry.getFactory().createMultiPolygon(new Polygon[0]);
            }
            // Otherwise, extract the polygons
            else {
                final List<Polygon> polygons = new ArrayList<>();
                // Polygons are collected from nested collections as well, and every other element
                // is dropped.
                PolygonExtracter.getPolygons(geometry, polygons);

                final GeometryFactory geometryFactory = geometry.getFactory();

                // Return an empty multipolygon
                if (polygons.isEmpty()) {
                    return geometryFactory.createMultiPolygon(new Polygon[0]);
                }
                // Return the polygon as-is, to avoid a superfluous multipolygon
                else if (polygons.size() == 1) {
                    // A single polygon is returned unwrapped rather than as a one-element
                    // multipolygon.
                    return polygons.get(0);
                }
                // Otherwise return a multipolygon from the unpacked polygons
                else {
                    return geometryFactory.createMultiPolygon(polygons.toArray(new Polygon[0]));
                }
            }
        }
    }

    /**
     * Modifies an invalid geometry into a valid one, removing degenerate features (e.g. collapsed
     * lines and points) if necessary.
     *
     * @param geometry The input geometry to validate.
     *
     * @return A valid geometry.
     */
    private static Geometry fixInvalid(final Geometry geometry) {

        // Empty geometries are returned as-is
        if (geometry.isEmpty()) {
            return geometry;
        }

        // Valid polygonal geometries are returned as-is
        if (geometry instanceof Polygon || geometry instanceof MultiPolygon) {
            // An invalid polygon falls through to the fixer, along with any non-polygonal
            // geometry.
            if (geometry.isValid()) {
                return geometry;
            }
        }

        // Only a non-empty geometry that is invalid or not polygonal remains. Fix it.
        final GeometryFixer geometryFixer = new GeometryFixer(geometry);
        // Parts that collapse, such as a ring reduced to a line or a point, are dropped instead of
        // kept as lower-dimension geometry.
        geometryFixer.setKeepCollapsed(false);
        return geometryFixer.getResult();
    }
}
