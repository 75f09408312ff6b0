package hms.geo;

/**
 * What a calculation over a terrain needs to know of the place beyond its elevations: the factor
 * that turns an elevation into the unit of the horizontal coordinates.
 */
public class Site
{
    private final double slopeRatio;

    /**
     * @param slopeRatio horizontal units per unit of elevation, such as 0.3048 for elevations in
     *                   feet over a grid in metres
     */
    public Site(double slopeRatio)
    {
        this.slopeRatio = slopeRatio;
    }

    /**
     * @return the factor elevations are multiplied by to compare them with horizontal distances
     */
    public double getSlopeRatio()
    {
        return slopeRatio;
    }
}
