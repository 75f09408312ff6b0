/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: well-known text for
 * spatial reference systems, built from an EPSG code or from a netCDF-Java projection.
 */
package mil.army.usace.hec.vortex.geo;

import java.util.Locale;

import ucar.unidata.geoloc.Earth;
import ucar.unidata.geoloc.Projection;
import ucar.unidata.geoloc.projection.AlbersEqualArea;
import ucar.unidata.geoloc.projection.LambertAzimuthalEqualArea;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.LatLonProjection;
import ucar.unidata.geoloc.projection.Mercator;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.geoloc.projection.TransverseMercator;
import ucar.unidata.geoloc.projection.proj4.AlbersEqualAreaEllipse;
import ucar.unidata.geoloc.projection.proj4.LambertConformalConicEllipse;
import ucar.unidata.geoloc.projection.proj4.TransverseMercatorProjection;

/**
 * Writes well-known text (version 1) for spatial reference systems.
 */
public final class WktFactory {

    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_INVERSE_F = 298.257223563;
    private static final double GRS80_INVERSE_F = 298.257222101;

    private WktFactory() {
    }

    /**
     * Builds the text of an EPSG system from its defining parameters. Known: geographic WGS 84
     * (4326) and NAD83 (4269), NAD83 / Conus Albers (5070), WGS 84 / UTM zones north (32601 to
     * 32660) and south (32701 to 32760), and NAD83 / UTM zones 1 to 23 north (26901 to 26923).
     *
     * @param epsg the EPSG code
     * @return the system's well-known text
     * @throws IllegalArgumentException for any other code
     */
    public static String fromEpsg(int epsg) {
        String wgs84 = geographic("WGS 84", "WGS_1984", "WGS 84", WGS84_A, WGS84_INVERSE_F);
        String nad83 = geographic("NAD83", "North_American_Datum_1983", "GRS 1980", WGS84_A, GRS80_INVERSE_F);
        if (epsg == 4326) {
            return withAuthority(wgs84, epsg);
        }
        if (epsg == 4269) {
            return withAuthority(nad83, epsg);
        }
        if (epsg == 5070) {
            return withAuthority(projected("NAD83 / Conus Albers", nad83, "Albers_Conic_Equal_Area",
                    new String[] { "latitude_of_center", "longitude_of_center", "standard_parallel_1",
                        "standard_parallel_2", "false_easting", "false_northing" },
                    new double[] { 23, -96, 29.5, 45.5, 0, 0 }), epsg);
        }
        int zone = epsg % 100;
        boolean wgsNorth = epsg / 100 == 326;
        boolean wgsSouth = epsg / 100 == 327;
        boolean nadNorth = epsg / 100 == 269 && zone <= 23;
        if ((wgsNorth || wgsSouth || nadNorth) && zone >= 1 && zone <= 60) {
            String name = (nadNorth ? "NAD83" : "WGS 84") + " / UTM zone " + zone + (wgsSouth ? "S" : "N");
            return withAuthority(projected(name, nadNorth ? nad83 : wgs84, "Transverse_Mercator",
                    new String[] { "latitude_of_origin", "central_meridian", "scale_factor",
                        "false_easting", "false_northing" },
                    new double[] { 0, -183 + 6 * zone, 0.9996, 500000, wgsSouth ? 10000000 : 0 }), epsg);
        }
        throw new IllegalArgumentException("EPSG code not supported: " + epsg);
    }

    /**
     * Writes the text of a netCDF-Java projection, as a NetCDF file's grid mapping gives it.
     * Projected systems are written in metres.
     *
     * @param projection the projection
     * @return the system's well-known text
     * @throws IllegalArgumentException for a projection without a well-known text form here
     */
    public static String fromProjection(Projection projection) {
        if (projection instanceof LatLonProjection) {
            return fromEpsg(4326);
        }
        if (projection instanceof AlbersEqualAreaEllipse p) {
            return conic("Albers_Conic_Equal_Area", p.getEarth(), p.getOriginLat(), p.getOriginLon(),
                    p.getParallelOne(), p.getParallelTwo(), p.getFalseEasting(), p.getFalseNorthing());
        }
        if (projection instanceof AlbersEqualArea p) {
            return conic("Albers_Conic_Equal_Area", new Earth(p.getEarthRadius() * 1000), p.getOriginLat(),
                    p.getOriginLon(), p.getParallelOne(), p.getParallelTwo(), p.getFalseEasting(), p.getFalseNorthing());
        }
        if (projection instanceof LambertConformalConicEllipse p) {
            return conic("Lambert_Conformal_Conic_2SP", p.getEarth(), p.getOriginLat(), p.getOriginLon(),
                    p.getParallelOne(), p.getParallelTwo(), p.getFalseEasting(), p.getFalseNorthing());
        }
        if (projection instanceof LambertConformal p) {
            // This projection does not give its radius back; it uses the library's default sphere.
            return conic("Lambert_Conformal_Conic_2SP", new Earth(Earth.getRadius()), p.getOriginLat(),
                    p.getOriginLon(), p.getParallelOne(), p.getParallelTwo(), p.getFalseEasting(), p.getFalseNorthing());
        }
        if (projection instanceof TransverseMercator p) {
            return projected("Transverse Mercator", sphere(p.getEarthRadius()), "Transverse_Mercator",
                    new String[] { "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
                    new double[] { p.getOriginLat(), p.getTangentLon(), p.getScale(),
                        p.getFalseEasting() * 1000, p.getFalseNorthing() * 1000 });
        }
        if (projection instanceof Mercator p) {
            return projected("Mercator", sphere(p.getEarthRadius()), "Mercator_2SP",
                    new String[] { "standard_parallel_1", "central_meridian", "false_easting", "false_northing" },
                    new double[] { p.getParallel(), p.getOriginLon(), p.getFalseEasting() * 1000, p.getFalseNorthing() * 1000 });
        }
        if (projection instanceof Stereographic p) {
            String name = Math.abs(p.getTangentLat()) == 90 ? "Polar_Stereographic" : "Oblique_Stereographic";
            return projected("Stereographic", sphere(p.getEarthRadius()), name,
                    new String[] { "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
                    new double[] { p.getTangentLat(), p.getTangentLon(), p.getScale(),
                        p.getFalseEasting() * 1000, p.getFalseNorthing() * 1000 });
        }
        if (projection instanceof LambertAzimuthalEqualArea p) {
            return projected("Lambert Azimuthal Equal Area", sphere(Earth.getRadius() / 1000), "Lambert_Azimuthal_Equal_Area",
                    new String[] { "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
                    new double[] { p.getOriginLat(), p.getOriginLon(), p.getFalseEasting() * 1000, p.getFalseNorthing() * 1000 });
        }
        if (projection instanceof TransverseMercatorProjection) {
            throw new IllegalArgumentException("Ellipsoidal transverse Mercator grids are not supported");
        }
        throw new IllegalArgumentException("Projection not supported: " + projection.getClass().getSimpleName());
    }

    private static String conic(String name, Earth earth, double lat0, double lon0, double sp1, double sp2,
                                double falseEastingKm, double falseNorthingKm) {
        double inverseF = earth.getFlattening() == 0 ? 0 : 1 / earth.getFlattening();
        String geographic = geographic("Unknown", "Unknown", "Unknown", earth.getEquatorRadius(), inverseF);
        return projected(name.replace('_', ' '), geographic, name,
                new String[] { "standard_parallel_1", "standard_parallel_2", "latitude_of_origin",
                    "central_meridian", "false_easting", "false_northing" },
                new double[] { sp1, sp2, lat0, lon0, falseEastingKm * 1000, falseNorthingKm * 1000 });
    }

    private static String sphere(double radiusKm) {
        return geographic("Sphere", "Sphere", "Sphere", radiusKm * 1000, 0);
    }

    private static String geographic(String name, String datum, String spheroid, double a, double inverseF) {
        return "GEOGCS[\"" + name + "\",DATUM[\"" + datum + "\",SPHEROID[\"" + spheroid + "\"," + number(a) + ","
                + number(inverseF) + "]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
    }

    private static String projected(String name, String geographic, String projection, String[] keys, double[] values) {
        StringBuilder text = new StringBuilder("PROJCS[\"").append(name).append("\",").append(geographic)
                .append(",PROJECTION[\"").append(projection).append("\"]");
        for (int i = 0; i < keys.length; i++) {
            text.append(",PARAMETER[\"").append(keys[i]).append("\",").append(number(values[i])).append(']');
        }
        return text.append(",UNIT[\"metre\",1]]").toString();
    }

    private static String withAuthority(String wkt, int epsg) {
        return wkt.substring(0, wkt.length() - 1) + ",AUTHORITY[\"EPSG\",\"" + epsg + "\"]]";
    }

    private static String number(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15
                ? Long.toString((long) value)
                : String.format(Locale.ROOT, "%s", value);
    }
}
