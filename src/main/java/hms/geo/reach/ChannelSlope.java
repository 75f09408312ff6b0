package hms.geo.reach;

import javax.measure.Unit;

/**
 * The slope of a channel or flow path, its fall over its length.
 */
public final class ChannelSlope extends Measure
{
    private ChannelSlope(double value, Unit<?> unit)
    {
        super(value, unit);
    }

    /**
     * @param value the value
     * @param unit  its unit
     * @return the measure
     */
    public static ChannelSlope of(double value, Unit<?> unit)
    {
        return new ChannelSlope(value, unit);
    }
}
