package hms.geo.reach;

import javax.measure.Unit;

/**
 * The sinuosity of a reach, its length over the straight distance between its ends.
 */
public final class Sinuosity extends Measure
{
    private Sinuosity(double value, Unit<?> unit)
    {
        super(value, unit);
    }

    /**
     * @param value the value
     * @param unit  its unit
     * @return the measure
     */
    public static Sinuosity of(double value, Unit<?> unit)
    {
        return new Sinuosity(value, unit);
    }
}
