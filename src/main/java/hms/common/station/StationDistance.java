package hms.common.station;

/**
 * The distance of a station from the point a computation looks from.
 */
public class StationDistance
{
    private final String name;
    private final double distance;

    /**
     * @param name     the station's name
     * @param distance its distance
     */
    public StationDistance(String name, double distance)
    {
        this.name = name;
        this.distance = distance;
    }

    /** @return the station's name */
    public String getName()
    {
        return name;
    }

    /** @return the station's distance */
    public double getDistance()
    {
        return distance;
    }
}
