/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: reading unit names as
 * DSS records, NetCDF files and rasters write them into javax.measure units.
 */
package mil.army.usace.hec.vortex.util;

import java.util.List;
import java.util.Locale;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

/**
 * Reads unit names into units.
 */
public final class UnitUtil {

    /**
     * A unit with its DSS name first and the other spellings it is met under, all compared
     * without case and spaces.
     */
    record Entry(Unit<?> unit, String dssName, List<String> aliases) {
    }

    /** The units known by name, each built the way the project's own unit lists build it. */
    static final List<Entry> ENTRIES = List.of(
            new Entry(MetricPrefix.MILLI(Units.METRE), "MM",
                    List.of("millimeters", "millimetres", "millimeter", "millimetre", "kg/m^2", "kg/m2", "kgm-2")),
            new Entry(USCustomary.INCH, "IN", List.of("inch", "inches")),
            new Entry(USCustomary.FOOT, "FT", List.of("feet", "foot")),
            new Entry(Units.METRE, "M", List.of("meters", "metres", "meter", "metre")),
            new Entry(MetricPrefix.KILO(Units.METRE), "KM", List.of("kilometers", "kilometres")),
            new Entry(USCustomary.MILE, "MILE", List.of("mi", "miles")),
            new Entry(USCustomary.CUBIC_FOOT.divide(Units.SECOND), "CFS", List.of("ft3/s", "ft^3/s", "ft3s-1")),
            new Entry(Units.CUBIC_METRE.divide(Units.SECOND), "M3/S", List.of("cms", "m^3/s", "m3s-1")),
            new Entry(Units.CELSIUS, "DEG C", List.of("degc", "c", "°c", "celsius", "degreesc", "degrees_celsius")),
            new Entry(USCustomary.FAHRENHEIT, "DEG F", List.of("degf", "f", "°f", "fahrenheit", "degreesf")),
            new Entry(Units.KELVIN, "K", List.of("degk", "kelvin")),
            new Entry(Units.PERCENT, "%", List.of("percent", "pct")),
            new Entry(MetricPrefix.KILO(Units.PASCAL), "KPA", List.of("kilopascal", "kilopascals")),
            new Entry(Units.PASCAL, "PA", List.of("pascal", "pascals")),
            new Entry(NonSI.INCH_OF_MERCURY, "IN HG", List.of("inhg", "inches of mercury")),
            new Entry(MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE), "MG/L", List.of("mgl-1")),
            new Entry(Units.WATT.divide(Units.SQUARE_METRE), "WATT/M2", List.of("w/m2", "w/m^2", "wm-2", "watt/m^2")),
            new Entry(Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840.0).divide(Units.MINUTE), "LANG/MIN",
                    List.of("langley/min", "langleys/min")),
            new Entry(USCustomary.TON, "TONS", List.of("ton")),
            new Entry(Units.KILOGRAM.multiply(1000.0), "TONNES", List.of("tonne", "t")),
            new Entry(USCustomary.ACRE_FOOT, "ACRE-FT", List.of("ac-ft", "acre-feet", "acft")),
            new Entry(Units.CUBIC_METRE.multiply(1000.0), "1000 M3", List.of("1000m^3")),
            new Entry(Units.CUBIC_METRE, "M3", List.of("m^3")),
            new Entry(Units.HOUR, "HR", List.of("hour", "hours", "h")),
            new Entry(Units.MINUTE, "MIN", List.of("minute", "minutes")),
            new Entry(USCustomary.MILE.divide(Units.HOUR), "MPH", List.of("mi/hr", "mi/h")),
            new Entry(MetricPrefix.KILO(Units.METRE).divide(Units.HOUR), "KPH", List.of("km/h", "km/hr")),
            new Entry(USCustomary.FOOT.divide(Units.SECOND), "FT/S", List.of("fps", "ft/sec")),
            new Entry(Units.METRE.divide(Units.SECOND), "M/S", List.of("m/sec", "ms-1", "m s-1")),
            new Entry(MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR), "MM/HR", List.of("mm/h")),
            new Entry(USCustomary.INCH.divide(Units.HOUR), "IN/HR", List.of("in/h")),
            new Entry(MetricPrefix.MILLI(Units.METRE).divide(Units.SECOND), "MM/S",
                    List.of("kg/m^2/s", "kg/m2/s", "kgm-2s-1", "kg.m-2.s-1")),
            new Entry(AbstractUnit.ONE, "UNSPECIF", List.of("", "1", "none", "unitless", "dimensionless")));

    private UnitUtil() {
    }

    /**
     * Reads a unit name: a DSS name such as "DEG C" or "CFS", a NetCDF name such as "kg m-2" or
     * "K", or any name that the unit format reads.
     *
     * @param unitString the name, or null
     * @return the unit; dimensionless {@code ONE} for a null, blank or unreadable name
     */
    public static Unit<?> parse(String unitString) {
        String key = normalize(unitString);
        for (Entry entry : ENTRIES) {
            if (normalize(entry.dssName()).equals(key) || entry.aliases().stream().anyMatch(a -> normalize(a).equals(key))) {
                return entry.unit();
            }
        }
        try {
            return SimpleUnitFormat.getInstance().parse(unitString.trim());
        } catch (RuntimeException e) {
            return AbstractUnit.ONE;
        }
    }

    private static String normalize(String name) {
        return name == null ? "" : name.replace(" ", "").replace("**", "^").toLowerCase(Locale.ROOT);
    }
}
