package hms.geo;

/**
 * The fall of air temperature with height over a terrain, in degrees Celsius per unit of the
 * terrain's elevations.
 */
public class TemperatureLapse
{
    /** The lapse rate of the standard atmosphere, in degrees Celsius per metre. */
    static final double STANDARD_PER_METRE = 0.0065;

    private final double rate;

    /**
     * @param rate degrees Celsius per unit of elevation
     */
    TemperatureLapse(double rate)
    {
        this.rate = rate;
    }

    /**
     * @return degrees Celsius per unit of elevation
     */
    public double getRate()
    {
        return rate;
    }
}
