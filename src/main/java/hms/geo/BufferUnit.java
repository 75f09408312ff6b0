package hms.geo;

import hms.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Specifies units for the buffer fields.
 *
 * 
 */
public enum BufferUnit
{
    /** Kilometers. */
    KILOMETERS("BufferUnit_Kilometers", MetricPrefix.KILO(Units.METRE)),
    METERS("BufferUnit_Meters", Units.METRE),
    /**
     * The only constant with a null unit. isDecimalDegrees depends on this, so every other
     * constant needs a non-null unit.
     */
    DECIMAL_DEGREES("BufferUnit_DecimalDegrees", null),
    DECIMETERS("BufferUnit_Decimeters", MetricPrefix.DECI(Units.METRE)),
    FEET("BufferUnit_Feet", USCustomary.FOOT),
    INCHES("BufferUnit_Inches", USCustomary.INCH),
    MILES("BufferUnit_Miles", USCustomary.MILE),
    MILLIMETERS("BufferUnit_Millimeters", MetricPrefix.MILLI(Units.METRE)),
    NAUTICAL_MILES("BufferUnit_NauticalMiles", USCustomary.NAUTICAL_MILE),
    /**
     * A point is 1/72 inch, so 72 points make one inch.
     */
    POINTS("BufferUnit_Points", USCustomary.INCH.divide(72d)),
    YARDS("BufferUnit_Yards", USCustomary.YARD),
    CENTIMETERS("BufferUnit_Centimeters", MetricPrefix.CENTI(Units.METRE));

    private final String displayKey;
    private final Unit<Length> javaxUnit;
    
    BufferUnit(String dKey, Unit<Length> jUnit) {
        displayKey = dKey;
        javaxUnit = jUnit;
    }
    
    /** Returns the 'friendly' display name for the units. 
     * @return localized {@link String}
     */
    public String getDisplayName()
    {
        return Messages.getString(displayKey);
    }
    
    /**Returns the units. Returns null if the unit isDecimalDegrees. Decimal degrees
     * should be treated as a special case.
     * 
     * @return the {@link Unit}, returns null if this {@link BufferUnit} isDecimalDegrees. */
    public Unit<Length> getUnit(){
        return javaxUnit;
    }
    
    /**
     * Returns true if this {@link BufferUnit} is decimal degrees.
     * Decimal degrees need to be handled on a case-by-case basis.
     * @return true if this {@link BufferUnit} is decimal degrees.
     */
    public boolean isDecimalDegrees(){
        return javaxUnit==null;
    }
    
    /** Get unit with the specified display name.
     * @param displayName The display name to retrieve.
     * @return the {@link BufferUnit} matching the specified display name.
     */
    public static BufferUnit fromDisplayName(String displayName)
    {
        // Matches against localized names, case-sensitively, so the argument must come from the
        // current locale. The first match in declaration order wins. An unknown name throws
        // instead of falling back to a default.
        for (BufferUnit value: values())
        {
            if (value.getDisplayName().equals(displayName))
                return value;
        }
        throw new IllegalArgumentException("display string not recognized: " + displayName);
    }

    /**
     * Get list of all the display names.
     * @return list of display names for this enum.
     */
    public static List<String> displayNames()
    {
        // Names come back in declaration order, so reordering the constants reorders any list
        // built from this.
        List<String> result = new ArrayList<>(BufferUnit.values().length);
        for (BufferUnit value: BufferUnit.values())
        {
            result.add(value.getDisplayName());
        }
        return result;
    }
}
