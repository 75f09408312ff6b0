package hms.geo;

import mil.army.usace.hec.vortex.geo.WktFactory;

/**
 * The coordinate system taken when a grid names none: the Albers equal-area system of the
 * standard hydrologic grid, NAD83 / Conus Albers (EPSG 5070), in metres.
 */
public final class DefaultSpatialReference
{
    /** The text of the default system, made once. */
    private static final String WKT = WktFactory.fromEpsg(5070);

    private DefaultSpatialReference()
    {
    }

    /**
     * @return the well-known text of the default system
     */
    public static String getWkt()
    {
        return WKT;
    }

    /**
     * @return the well-known text of the default system, as {@link #getWkt()}
     */
    public static String defaultProjection()
    {
        return WKT;
    }

    /**
     * @param wkt a coordinate system, or null or blank for none
     * @return the system, or the default one when none is given
     */
    public static String resolve(String wkt)
    {
        return wkt == null || wkt.isBlank() ? WKT : wkt;
    }
}
