package hms.geo.reach;

import javax.measure.Unit;

/**
 * The fall of a reach from its upper to its lower end.
 */
public final class ElevationDrop extends Measure
{
    private ElevationDrop(double value, Unit<?> unit)
    {
        super(value, unit);
    }

    /**
     * @param value the value
     * @param unit  its unit
     * @return the measure
     */
    public static ElevationDrop of(double value, Unit<?> unit)
    {
        return new ElevationDrop(value, unit);
    }
}
