package hms.geo.reach;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

/**
 * A measured value of a reach or subbasin together with its unit, such as a length in feet.
 */
public class Measure
{
    private final double value;
    private final Unit<?> unit;

    /**
     * @param value the value, NaN when not measured
     * @param unit  its unit
     */
    public Measure(double value, Unit<?> unit)
    {
        this.value = value;
        this.unit = unit;
    }

    /** @return the value in its own unit */
    public double getValue()
    {
        return value;
    }

    /** @return the unit of the value */
    public Unit<?> getUnit()
    {
        return unit;
    }

    /**
     * @param target a unit of the same kind
     * @return the value in that unit; NaN, a measure not taken, in any unit
     * @throws IllegalArgumentException when the units measure different things
     */
    public double getValue(Unit<?> target)
    {
        // The unit library takes no NaN, so a measure not taken would stop the reports that read it.
        if (Double.isNaN(value))
        {
            return value;
        }
        try
        {
            return unit.getConverterToAny(target).convert(value);
        }
        catch (IncommensurableException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** @param target a unit of the same kind @return the value in it, as {@link #getValue(Unit)} */
    public double valueIn(Unit<?> target)
    {
        return getValue(target);
    }

    /** @param target a unit of the same kind @return the value in it, as {@link #getValue(Unit)} */
    public double convert(Unit<?> target)
    {
        return getValue(target);
    }
}
