package hms.geo;

/**
 * Measures on the model of the Earth: a sphere of the mean Earth radius.
 */
public final class EarthModel
{
    /** The mean radius of the Earth, in kilometres. */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private EarthModel()
    {
    }

    /**
     * The great-circle distance between two points (haversine formula).
     *
     * @param lon1 the longitude of the first point, in radians
     * @param lat1 the latitude of the first point, in radians
     * @param lon2 the longitude of the second point, in radians
     * @param lat2 the latitude of the second point, in radians
     * @return the distance, in kilometres
     */
    public static double distance(double lon1, double lat1, double lon2, double lat2)
    {
        double dPhi = lat2 - lat1;
        double dLambda = lon2 - lon1;
        double a = Math.pow(Math.sin(dPhi / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLambda / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
