/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: a coordinate reference
 * system read from well-known text, with the map projection carried out by netCDF-Java's
 * projections (ucar.unidata.geoloc).
 */
package mil.army.usace.hec.vortex.geo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ucar.unidata.geoloc.Earth;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;
import ucar.unidata.geoloc.projection.AlbersEqualArea;
import ucar.unidata.geoloc.projection.LambertAzimuthalEqualArea;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.Mercator;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.geoloc.projection.TransverseMercator;
import ucar.unidata.geoloc.projection.proj4.AlbersEqualAreaEllipse;
import ucar.unidata.geoloc.projection.proj4.LambertConformalConicEllipse;
import ucar.unidata.geoloc.projection.proj4.TransverseMercatorProjection;

/**
 * A coordinate reference system: geographic (longitude and latitude in degrees) or projected.
 * Well-known text (version 1, in the OGC and ESRI spellings) names the projection, its
 * parameters, the ellipsoid and the linear unit; datum shifts are not applied, so systems on
 * different datums are taken as sharing one. The netCDF-Java projections work in kilometres,
 * which this class converts from and to the system's own unit.
 */
final class Crs {

    /** Text of the system, as given. */
    final String wkt;
    /** The projection, or null for a geographic system. */
    private final ProjectionImpl projection;
    /** Metres per unit of the projected coordinates. */
    private final double unitMetres;

    private Crs(String wkt, ProjectionImpl projection, double unitMetres) {
        this.wkt = wkt;
        this.projection = projection;
        this.unitMetres = unitMetres;
    }

    /**
     * Reads a system from well-known text.
     *
     * @param wkt the text
     * @return the system
     * @throws IllegalArgumentException when the text is empty, can't be read, or names a
     *                                  projection this class does not carry out
     */
    static Crs parse(String wkt) {
        if (wkt == null || wkt.isBlank()) {
            throw new IllegalArgumentException("No spatial reference given");
        }
        Node root = new Parser(wkt).node();
        String kind = root.name.toUpperCase(Locale.ROOT);
        if (kind.equals("GEOGCS") || kind.equals("GEOGCRS")) {
            return new Crs(wkt, null, 1);
        }
        if (!kind.equals("PROJCS") && !kind.equals("PROJCRS")) {
            throw new IllegalArgumentException("Not a spatial reference: " + root.name);
        }
        Earth earth = earth(root);
        Map<String, Double> p = new HashMap<>();
        for (Node parameter : root.children("PARAMETER")) {
            p.put(key(parameter.text(0)), parameter.number(1));
        }
        Node unit = root.child("UNIT");
        double metres = unit != null ? unit.number(1) : 1;
        // False easting and northing are in the system's unit; the projections take kilometres.
        double fe = p.getOrDefault("false_easting", 0.0) * metres / 1000;
        double fn = p.getOrDefault("false_northing", 0.0) * metres / 1000;
        double lat0 = first(p, "latitude_of_origin", "latitude_of_center", "latitude_of_projection_origin");
        double lon0 = first(p, "central_meridian", "longitude_of_center", "longitude_of_origin");
        Node projectionNode = root.child("PROJECTION");
        String name = projectionNode == null ? "" : key(projectionNode.text(0));
        ProjectionImpl projection;
        // On a sphere the library's spherical forms apply; its ellipsoidal forms need a flattening.
        boolean sphere = earth.isSpherical();
        double radiusKm = earth.getEquatorRadius() / 1000;
        if (name.startsWith("albers")) {
            double sp1 = p.getOrDefault("standard_parallel_1", lat0);
            double sp2 = p.getOrDefault("standard_parallel_2", lat0);
            projection = sphere
                    ? new AlbersEqualArea(lat0, lon0, sp1, sp2, fe, fn, radiusKm)
                    : new AlbersEqualAreaEllipse(lat0, lon0, sp1, sp2, fe, fn, earth);
        } else if (name.startsWith("lambert_conformal_conic")) {
            double sp1 = p.getOrDefault("standard_parallel_1", lat0);
            double sp2 = p.getOrDefault("standard_parallel_2", sp1);
            projection = sphere
                    ? new LambertConformal(lat0, lon0, sp1, sp2, fe, fn, radiusKm)
                    : new LambertConformalConicEllipse(lat0, lon0, sp1, sp2, fe, fn, earth);
        } else if (name.startsWith("transverse_mercator")) {
            double scale = p.getOrDefault("scale_factor", 1.0);
            projection = sphere
                    ? new TransverseMercator(lat0, lon0, scale, fe, fn, radiusKm)
                    : new TransverseMercatorProjection(earth, lon0, lat0, scale, fe, fn);
        } else if (name.startsWith("mercator")) {
            projection = new Mercator(lon0, p.getOrDefault("standard_parallel_1", 0.0), fe, fn, radiusKm);
        } else if (name.contains("stereographic")) {
            projection = new Stereographic(lat0, lon0, p.getOrDefault("scale_factor", 1.0), fe, fn, radiusKm);
        } else if (name.startsWith("lambert_azimuthal_equal_area")) {
            projection = new LambertAzimuthalEqualArea(lat0, lon0, fe, fn, radiusKm);
        } else {
            throw new IllegalArgumentException("Projection not supported: " + name);
        }
        return new Crs(wkt, projection, metres);
    }

    /**
     * @return true for a system in longitude and latitude
     */
    boolean isGeographic() {
        return projection == null;
    }

    /**
     * @param x an x (or longitude) in this system
     * @param y a y (or latitude) in this system
     * @return longitude and latitude in degrees
     */
    double[] toLonLat(double x, double y) {
        if (projection == null) {
            return new double[] { x, y };
        }
        LatLonPoint point = projection.projToLatLon(x * unitMetres / 1000, y * unitMetres / 1000);
        return new double[] { point.getLongitude(), point.getLatitude() };
    }

    /**
     * @param lon a longitude in degrees
     * @param lat a latitude in degrees
     * @return x and y in this system
     */
    double[] fromLonLat(double lon, double lat) {
        if (projection == null) {
            return new double[] { lon, lat };
        }
        ProjectionPoint point = projection.latLonToProj(lat, lon);
        return new double[] { point.getX() * 1000 / unitMetres, point.getY() * 1000 / unitMetres };
    }

    /**
     * Carries a point from this system into another.
     *
     * @param x      an x in this system
     * @param y      a y in this system
     * @param target the other system
     * @return x and y in the other system
     */
    double[] transform(double x, double y, Crs target) {
        if (this == target || wkt.equals(target.wkt)) {
            return new double[] { x, y };
        }
        double[] lonLat = toLonLat(x, y);
        return target.fromLonLat(lonLat[0], lonLat[1]);
    }

    /**
     * The ellipsoid of the system's datum; WGS 84 when none is named.
     */
    private static Earth earth(Node root) {
        Node spheroid = root.find("SPHEROID");
        if (spheroid == null) {
            spheroid = root.find("ELLIPSOID");
        }
        if (spheroid == null) {
            return new Earth(6378137.0, 0, 298.257223563);
        }
        double a = spheroid.number(1);
        double inverseFlattening = spheroid.number(2);
        // An inverse flattening of 0 marks a sphere.
        return inverseFlattening == 0 ? new Earth(a) : new Earth(a, 0, inverseFlattening);
    }

    private static double first(Map<String, Double> parameters, String... keys) {
        for (String k : keys) {
            Double value = parameters.get(k);
            if (value != null) {
                return value;
            }
        }
        return 0;
    }

    /** Parameter and projection names compared in one spelling: lower case, words joined by "_". */
    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** One element of well-known text: a keyword and its values, text, numbers or elements. */
    private static final class Node {

        final String name;
        final List<Object> values = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        String text(int index) {
            return index < values.size() && values.get(index) instanceof String s ? s : "";
        }

        double number(int index) {
            return index < values.size() && values.get(index) instanceof Double d ? d : 0;
        }

        Node child(String childName) {
            List<Node> found = children(childName);
            return found.isEmpty() ? null : found.getFirst();
        }

        List<Node> children(String childName) {
            List<Node> found = new ArrayList<>();
            for (Object value : values) {
                if (value instanceof Node node && node.name.equalsIgnoreCase(childName)) {
                    found.add(node);
                }
            }
            return found;
        }

        /** The first element of that name at any depth. */
        Node find(String childName) {
            for (Object value : values) {
                if (value instanceof Node node) {
                    if (node.name.equalsIgnoreCase(childName)) {
                        return node;
                    }
                    Node deeper = node.find(childName);
                    if (deeper != null) {
                        return deeper;
                    }
                }
            }
            return null;
        }
    }

    /** Reads well-known text: KEYWORD[value, ...], with brackets or parentheses. */
    private static final class Parser {

        private final String text;
        private int at;

        Parser(String text) {
            this.text = text;
        }

        Node node() {
            skipSpace();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            Node node = new Node(text.substring(start, at));
            skipSpace();
            if (at >= text.length() || (text.charAt(at) != '[' && text.charAt(at) != '(')) {
                throw new IllegalArgumentException("Not well-known text: " + text);
            }
            at++;
            while (true) {
                skipSpace();
                if (at >= text.length()) {
                    throw new IllegalArgumentException("Not well-known text: " + text);
                }
                char c = text.charAt(at);
                if (c == ']' || c == ')') {
                    at++;
                    return node;
                }
                if (c == ',') {
                    at++;
                } else if (c == '"') {
                    int end = text.indexOf('"', at + 1);
                    node.values.add(text.substring(at + 1, end));
                    at = end + 1;
                } else if (Character.isLetter(c)) {
                    int mark = at;
                    while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                        at++;
                    }
                    skipSpace();
                    if (at < text.length() && (text.charAt(at) == '[' || text.charAt(at) == '(')) {
                        at = mark;
                        node.values.add(node());
                    } else {
                        // A bare word such as an axis direction (NORTH, EAST).
                        node.values.add(text.substring(mark, at).trim());
                    }
                } else {
                    int numberStart = at;
                    while (at < text.length() && ",])".indexOf(text.charAt(at)) < 0) {
                        at++;
                    }
                    node.values.add(Double.parseDouble(text.substring(numberStart, at).trim()));
                }
            }
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
