/*
 * Converts geometries between JTS, GDAL OGR and WKB bytes, and breaks JTS geometries into point
 * lists and rings. Each conversion goes through WKB, written in three dimensions when any
 * coordinate has a non-NaN Z and in two otherwise. A WKB parse failure is logged and then raised
 * as IllegalStateException.
 */
package hms.geo;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.Geometry;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

public class GeometryUtil {

    private static final Logger LOGGER = Logger.getLogger(GeometryUtil.class.getName());

    private GeometryUtil() {

    }

    public static Geometry toOgr(org.locationtech.jts.geom.Geometry geometry) {
        boolean hasZ = false;

        // Example: coordinates (0,0,NaN) and (1,1,5) give 3 dimensions; if every Z is NaN the WKB
        // is 2D and no Z is written.
        for (Coordinate coordinate : geometry.getCoordinates()) {
            if (!Double.isNaN(coordinate.getZ())) {
                hasZ = true;
                break;
            }
        }

        int dims = hasZ ? 3 : 2;
        WKBWriter writer = new WKBWriter(dims);
        return Geometry.CreateFromWkb(writer.write(geometry));
    }

    public static org.locationtech.jts.geom.Geometry fromOgr(Geometry geometry) {

        // A missing geometry becomes an empty point
        if (geometry == null) {
            GeometryFactory gemFactory = new GeometryFactory();
            Point point = gemFactory.createPoint();
            return point;
        }

        WKBReader reader = new WKBReader();
        try {
            return reader.read(geometry.ExportToWkb());
        } catch (ParseException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        } finally {
            // The OGR geometry is deleted after export whether parsing succeeds or not, so callers
            // must not use it after this call.
            geometry.delete();
        }

        // Reached only after a parse failure, since success returns inside the try.
        throw new IllegalStateException("Conversion to JTS Geometry failed.");
    }

    public static org.locationtech.jts.geom.Geometry fromWkb(byte[] wkb) {
        WKBReader reader = new WKBReader();
        try {
            return reader.read(wkb);
        } catch (ParseException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        throw new IllegalStateException("Conversion to JTS Geometry failed.");
    }

    public static byte[] toWkb(org.locationtech.jts.geom.Geometry geometry) {
        boolean hasZ = false;

        for (Coordinate coordinate : geometry.getCoordinates()) {
            if (!Double.isNaN(coordinate.getZ())) {
                hasZ = true;
                break;
            }
        }

        int dims = hasZ ? 3 : 2;
        WKBWriter writer = new WKBWriter(dims);
        return writer.write(geometry);
    }
    
    /**
     * Each part's coordinates are taken up to the first repeat of its start, so a closed ring
     * loses its closing vertex. Example: a square ring of 5 coordinates gives 4 points. A polygon
     * with holes stops at the exterior ring's closure, so its holes are not included. Every part
     * needs at least one coordinate, because index 0 is read without a check.
     */
    public static List<List<Point2D>> toPointLists(org.locationtech.jts.geom.Geometry geometry){
        List<List<Point2D>> pointLists = new ArrayList<>();
        if (geometry instanceof GeometryCollection) {
            int count = geometry.getNumGeometries();
            for (int i = 0; i < count; i++) {
                Coordinate[] coordinateArray = geometry.getGeometryN(i).getCoordinates();
                List<Point2D> points = new ArrayList<>();
                Coordinate start = coordinateArray[0];
                points.add(new Point2D.Double(start.x, start.y));
                for (int j = 1; j < coordinateArray.length; j++) {
                    Coordinate coordinate = coordinateArray[j];
                    if (coordinate.equals(start)) {
                        break;
                    }
                    points.add(new Point2D.Double(coordinate.x, coordinate.y));
                }

                pointLists.add(points);
            }
        } else {
            Coordinate[] coordinateArray = geometry.getCoordinates();
            List<Point2D> points = new ArrayList<>();
            Coordinate start = coordinateArray[0];
            points.add(new Point2D.Double(start.x, start.y));
            for (int j = 1; j < coordinateArray.length; j++) {
                Coordinate coordinate = coordinateArray[j];
                if (coordinate.equals(start)) {
                    break;
                }
                points.add(new Point2D.Double(coordinate.x, coordinate.y));
            }
            pointLists.add(points);
        }
        return pointLists;
    }

    /**
     * Multipolygons and multilinestrings are split recursively. A polygon contributes its exterior
     * ring and then each interior ring. Any LineString, including a LinearRing, is returned as it
     * is. Other types, such as points and plain collections, are logged and add nothing.
     */
    public static List<org.locationtech.jts.geom.Geometry> getRings(org.locationtech.jts.geom.Geometry geometry) {
        List<org.locationtech.jts.geom.Geometry> rings = new ArrayList<>();

        if (geometry instanceof MultiPolygon || geometry instanceof MultiLineString) {
            int count = geometry.getNumGeometries();
            for (int i = 0; i < count; i++) {
                rings.addAll(getRings(geometry.getGeometryN(i)));
            }
        } else if (geometry instanceof Polygon) {

            Polygon polygon = (Polygon) geometry;
            rings.add(polygon.getExteriorRing());

            int interRingCount = polygon.getNumInteriorRing();
            for (int i = 0; i < interRingCount; i++) {
                rings.add(polygon.getInteriorRingN(i));
            }
        } else if (geometry instanceof LineString) {

            rings.add(geometry);

        } else {
            LOGGER.warning(() -> String.format("Geometry %s not recognized", geometry.getGeometryType()));
        }

        return rings;
    }

}
