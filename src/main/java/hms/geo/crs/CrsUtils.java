package hms.geo.crs;

import hec.heclib.grid.GridInfo;

import hms.geo.EarthModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Answers questions about coordinate systems given as well-known text (or as an EPSG code,
 * "EPSG:26915") and about the files that hold them.
 */
public final class CrsUtils {

    /** Metres in an international foot; a US survey foot differs by two parts in a million. */
    private static final double FOOT_METRES = 0.3048;

    private CrsUtils() {
    }

    /**
     * @param path a file or folder, or null
     * @return true when something exists at the path
     */
    public static boolean exists(String path) {
        return path != null && !path.isBlank() && Files.exists(Path.of(path));
    }

    /**
     * @param format a raster format name, as {@code RasterFileInspector.detectFormat} gives it
     * @return true for the formats the raster readers open: GeoTIFF and ASCII grids
     */
    public static boolean isSupportedFormat(String format) {
        return "GTiff".equals(format) || "AAIGrid".equals(format);
    }

    /**
     * @param srs a coordinate system as a grid record gives it: well-known text or an EPSG code
     * @return the system as well-known text; the text as given when it is no EPSG code
     */
    public static String toProjection(String srs) {
        if (srs == null) {
            return null;
        }
        String text = srs.trim();
        if (text.toUpperCase(Locale.ROOT).startsWith("EPSG:")) {
            return WktFactory.fromEpsg(Integer.parseInt(text.substring(5).trim()));
        }
        return text;
    }

    /**
     * @param info the description of a grid record
     * @return true when the record names no coordinate system
     */
    public static boolean isUnknownProjection(GridInfo info) {
        String srs = info.getSpatialReferenceSystem();
        return srs == null || srs.isBlank();
    }

    /**
     * @param wkt a coordinate system
     * @return true for a system in longitude and latitude
     */
    public static boolean isGeographic(String wkt) {
        String root = rootKeyword(toProjection(wkt));
        return root.equals("GEOGCS") || root.equals("GEOGCRS");
    }

    /**
     * Two texts name the same system when they are equal but for spacing and case, or when both
     * carry the same authority code.
     *
     * @param first  a coordinate system
     * @param second another coordinate system
     * @return true when both name the same system
     */
    public static boolean isSameProjection(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (normalized(first).equals(normalized(second))) {
            return true;
        }
        String a = authorityCode(first);
        return !a.isEmpty() && a.equals(authorityCode(second));
    }

    /**
     * The authority code of a system: the text itself when it is an EPSG code, else the last
     * AUTHORITY (or ID) given at the top of the text.
     *
     * @param wkt a coordinate system
     * @return the code as "EPSG:26915", or empty when the text carries none
     */
    public static String authorityCode(String wkt) {
        if (wkt == null) {
            return "";
        }
        String text = wkt.trim();
        if (text.toUpperCase(Locale.ROOT).startsWith("EPSG:")) {
            return "EPSG:" + text.substring(5).trim();
        }
        String node = lastTopNode(text, "AUTHORITY", "ID");
        if (node == null) {
            return "";
        }
        String[] parts = node.substring(node.indexOf('[') + 1, node.lastIndexOf(']')).split(",");
        return parts.length < 2 ? "" : unquote(parts[0]) + ":" + unquote(parts[1]);
    }

    /**
     * The linear unit of a projected system: the metre, the foot (international or US survey),
     * or the metre scaled by the factor the text gives.
     *
     * @param wkt a projected coordinate system
     * @return its unit, or null for a geographic system
     */
    public static Unit<Length> unitOf(String wkt) {
        String text = toProjection(wkt);
        if (isGeographic(text)) {
            return null;
        }
        String node = lastTopNode(text, "UNIT", "LENGTHUNIT");
        if (node == null) {
            return Units.METRE;
        }
        String[] parts = node.substring(node.indexOf('[') + 1, node.lastIndexOf(']')).split(",");
        double metres = parts.length < 2 ? 1 : Double.parseDouble(parts[1].trim());
        if (Math.abs(metres - FOOT_METRES) < 1e-5) {
            return USCustomary.FOOT;
        }
        if (metres == 1) {
            return Units.METRE;
        }
        return Units.METRE.multiply(metres);
    }

    /**
     * The length of a line in longitude and latitude, in metres: the sum of the great-circle
     * distances of its segments on the model of the Earth.
     *
     * @param line a line in a geographic system, in degrees
     * @return its length in metres
     */
    public static double lengthInMetres(Geometry line) {
        double metres = 0;
        for (int part = 0; part < line.getNumGeometries(); part++) {
            Coordinate[] points = line.getGeometryN(part).getCoordinates();
            for (int i = 1; i < points.length; i++) {
                metres += 1000.0 * EarthModel.distance(Math.toRadians(points[i - 1].x), Math.toRadians(points[i - 1].y),
                        Math.toRadians(points[i].x), Math.toRadians(points[i].y));
            }
        }
        return metres;
    }

    /** @param wkt a projected coordinate system @return its unit, as {@link #unitOf(String)} */
    public static Unit<Length> getUnit(String wkt) {
        return unitOf(wkt);
    }

    /** @param wkt a projected coordinate system @return its unit, as {@link #unitOf(String)} */
    public static Unit<Length> getLinearUnit(String wkt) {
        return unitOf(wkt);
    }

    /** @param wkt a projected coordinate system @return its unit, as {@link #unitOf(String)} */
    public static Unit<Length> getLengthUnit(String wkt) {
        return unitOf(wkt);
    }

    /** The keyword the text opens with, in upper case. */
    private static String rootKeyword(String wkt) {
        if (wkt == null) {
            return "";
        }
        int open = wkt.indexOf('[');
        return open < 0 ? "" : wkt.substring(0, open).trim().toUpperCase(Locale.ROOT);
    }

    /**
     * The last element named by one of the keywords that sits directly inside the root element,
     * from its keyword to its closing bracket, or null.
     */
    private static String lastTopNode(String wkt, String... keywords) {
        String found = null;
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < wkt.length(); i++) {
            char c = wkt.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '[' || c == '(')) {
                depth++;
            } else if (!quoted && (c == ']' || c == ')')) {
                depth--;
            } else if (!quoted && depth == 1 && Character.isLetter(c)
                    && (i == 0 || !Character.isLetter(wkt.charAt(i - 1)))) {
                for (String keyword : keywords) {
                    if (wkt.regionMatches(true, i, keyword + "[", 0, keyword.length() + 1)) {
                        found = wkt.substring(i, closing(wkt, i + keyword.length()) + 1);
                    }
                }
            }
        }
        return found;
    }

    /** The index of the bracket that closes the one at {@code open}. */
    private static int closing(String wkt, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < wkt.length(); i++) {
            char c = wkt.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '[') {
                depth++;
            } else if (!quoted && c == ']' && --depth == 0) {
                return i;
            }
        }
        return wkt.length() - 1;
    }

    /** The text without spacing, in upper case. */
    private static String normalized(String wkt) {
        return wkt.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    /** A value without its quotes and spacing. */
    private static String unquote(String value) {
        return value.trim().replace("\"", "");
    }
}
