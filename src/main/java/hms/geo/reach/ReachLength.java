package hms.geo.reach;

import javax.measure.Unit;

/**
 * The length of a reach or flow path.
 */
public final class ReachLength extends Measure
{
    private ReachLength(double value, Unit<?> unit)
    {
        super(value, unit);
    }

    /**
     * @param value the value
     * @param unit  its unit
     * @return the measure
     */
    public static ReachLength of(double value, Unit<?> unit)
    {
        return new ReachLength(value, unit);
    }
}
