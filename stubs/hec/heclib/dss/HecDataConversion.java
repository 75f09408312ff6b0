/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * unit systems, unit codes and unit conversion of stored values.
 */
package hec.heclib.dss;

import hec.heclib.util.HecDouble;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Converts values between the English (unit system 1) and SI (unit system 2) units of the
 * records. Units are known by their labels ("CFS", "MM", ...) and, for the factors the code asks
 * for directly, by numeric codes: the hundreds digit is the system (1 SI, 2 English) and the
 * rest the kind, so 101 is millimetres and 201 inches, 120 cubic metres and 220 cubic feet.
 * Missing values are never converted.
 */
public final class HecDataConversion {

    /** English units. */
    private static final int ENGLISH = 1;

    /** SI units. */
    private static final int SI = 2;

    /**
     * A unit: its code (0 for none), system, kind, factor and offset to the kind's base unit
     * (base = value * factor + offset), its label, the label of its counterpart in the other
     * system, and other spellings of its label.
     */
    private record Unit(int code, int system, String kind, double factor, double offset,
            String label, String counterpart, String... aliases) {
    }

    /** The known units. */
    private static final List<Unit> UNITS = List.of(
            new Unit(201, ENGLISH, "length", 0.0254, 0, "IN", "MM", "INCH", "INCHES"),
            new Unit(200, ENGLISH, "length", 0.3048, 0, "FT", "M", "FEET", "FOOT"),
            new Unit(203, ENGLISH, "length", 1609.344, 0, "MI", "KM", "MILE", "MILES"),
            new Unit(210, ENGLISH, "area", 0.09290304, 0, "FT2", "M2", "SQ FT", "FT^2"),
            new Unit(211, ENGLISH, "area", 4046.8564224, 0, "ACRE", "M2", "ACRES", "AC"),
            new Unit(0, ENGLISH, "area", 2589988.110336, 0, "MI2", "KM2", "SQ MI", "SQMI", "MI^2"),
            new Unit(220, ENGLISH, "volume", 0.028316846592, 0, "FT3", "M3", "CU FT", "FT^3"),
            new Unit(222, ENGLISH, "volume", 1233.48183754752, 0, "AC-FT", "M3", "ACFT", "ACRE-FT", "AC FT"),
            new Unit(0, ENGLISH, "flow", 0.028316846592, 0, "CFS", "M3/S", "FT3/S", "CU FT/S"),
            new Unit(0, ENGLISH, "temperature", 5.0 / 9.0, -160.0 / 9.0, "DEG F", "DEG C", "F", "DEGF", "FAHRENHEIT"),
            new Unit(280, ENGLISH, "pressure", 3.386389, 0, "IN HG", "KPA", "INHG", "IN-HG"),
            new Unit(290, ENGLISH, "speed", 0.44704, 0, "MPH", "KPH", "MI/HR", "MI/H"),
            new Unit(291, ENGLISH, "speed", 0.3048, 0, "FT/S", "M/S", "FT/SEC", "FPS"),
            new Unit(270, ENGLISH, "mass", 0.45359237, 0, "LB", "KG", "LBS", "POUNDS"),
            new Unit(271, ENGLISH, "mass", 907.18474, 0, "TONS", "TONNES", "TON"),
            new Unit(250, ENGLISH, "flux", 41840.0 / 60.0, 0, "LANG/MIN", "WATT/M2", "LANGLEY/MIN", "LY/MIN"),
            new Unit(0, ENGLISH, "rate", 25.4, 0, "IN/HR", "MM/HR", "IN/HOUR"),
            new Unit(0, ENGLISH, "daily rate", 25.4, 0, "IN/DAY", "MM/DAY"),
            new Unit(0, ENGLISH, "energy", 11356.5267, 0, "BTU/FT2", "J/M2"),
            new Unit(0, ENGLISH, "ratio", 1, 0, "IN/IN", "MM/MM"),
            new Unit(101, SI, "length", 0.001, 0, "MM", "IN", "MILLIMETERS", "MILLIMETRES"),
            new Unit(100, SI, "length", 1, 0, "M", "FT", "METERS", "METRES"),
            new Unit(103, SI, "length", 1000, 0, "KM", "MI", "KILOMETERS", "KILOMETRES"),
            new Unit(110, SI, "area", 1, 0, "M2", "FT2", "SQ M", "M^2"),
            new Unit(111, SI, "area", 10000, 0, "HA", "ACRE", "HECTARE", "HECTARES"),
            new Unit(0, SI, "area", 1.0e6, 0, "KM2", "MI2", "SQ KM", "KM^2"),
            new Unit(0, SI, "area", 1000, 0, "THOU M2", "ACRE", "1000 M2"),
            new Unit(120, SI, "volume", 1, 0, "M3", "AC-FT", "CU M", "M^3"),
            new Unit(0, SI, "volume", 1000, 0, "THOU M3", "AC-FT", "1000 M3"),
            new Unit(0, SI, "flow", 1, 0, "M3/S", "CFS", "CMS", "CU M/S", "M^3/S"),
            new Unit(0, SI, "temperature", 1, 0, "DEG C", "DEG F", "C", "DEGC", "CELSIUS"),
            new Unit(180, SI, "pressure", 1, 0, "KPA", "IN HG", "KILOPASCALS"),
            new Unit(190, SI, "speed", 1 / 3.6, 0, "KPH", "MPH", "KM/HR", "KM/H"),
            new Unit(191, SI, "speed", 1, 0, "M/S", "FT/S", "M/SEC"),
            new Unit(170, SI, "mass", 1, 0, "KG", "LB", "KILOGRAMS"),
            new Unit(171, SI, "mass", 1000, 0, "TONNES", "TONS", "TONNE", "METRIC TON"),
            new Unit(150, SI, "flux", 1, 0, "WATT/M2", "LANG/MIN", "W/M2", "WATTS/M2"),
            new Unit(0, SI, "rate", 1, 0, "MM/HR", "IN/HR", "MM/HOUR"),
            new Unit(0, SI, "daily rate", 1, 0, "MM/DAY", "IN/DAY"),
            new Unit(0, SI, "energy", 1, 0, "J/M2", "BTU/FT2"),
            new Unit(0, SI, "ratio", 1, 0, "MM/MM", "IN/IN"));

    /** Units by label and spelling, in upper case with single spaces. */
    private static final Map<String, Unit> BY_LABEL = new HashMap<>();

    /** Units by code. */
    private static final Map<Integer, Unit> BY_CODE = new HashMap<>();

    static {
        for (Unit u : UNITS) {
            BY_LABEL.putIfAbsent(u.label(), u);
            for (String alias : u.aliases()) {
                BY_LABEL.putIfAbsent(alias, u);
            }
            if (u.code() != 0) {
                BY_CODE.put(u.code(), u);
            }
        }
    }

    private HecDataConversion() {
    }

    /**
     * The unit system of a units label.
     *
     * @param units the label, such as "CFS" or "mm"
     * @return 1 for English, 2 for SI, 0 when the label is not known
     */
    public static int getUnitSystem(String units) {
        Unit u = find(units);
        return u == null ? 0 : u.system();
    }

    /**
     * The factor that converts values in one unit to another, by code.
     *
     * @param fromCode the code of the values' unit, such as 101 (millimetres)
     * @param toCode the code of the wanted unit, such as 201 (inches)
     * @return the factor, -1 when a code is not known or the units are of different kinds
     */
    public static double conversionFactor(int fromCode, int toCode) {
        Unit from = BY_CODE.get(fromCode);
        Unit to = BY_CODE.get(toCode);
        if (from == null || to == null || !from.kind().equals(to.kind())) {
            return -1.0;
        }
        return from.factor() / to.factor();
    }

    /**
     * Converts values in place from one unit to another, by code.
     *
     * @param values the values
     * @param count how many leading values to convert
     * @param fromCode the code of the values' unit
     * @param toCode the code of the wanted unit
     * @return 0 on success, -1 when the codes don't convert
     */
    public static int convertDoubleUnits(double[] values, int count, int fromCode, int toCode) {
        double factor = conversionFactor(fromCode, toCode);
        if (factor < 0) {
            return -1;
        }
        for (int i = 0; i < Math.min(count, values.length); i++) {
            if (values[i] != HecDouble.UNDEFINED) {
                values[i] *= factor;
            }
        }
        return 0;
    }

    /**
     * Converts single-precision values in place from one unit to another, by code.
     *
     * @param values the values
     * @param count how many leading values to convert
     * @param fromCode the code of the values' unit
     * @param toCode the code of the wanted unit
     * @return 0 on success, -1 when the codes don't convert
     */
    public static int convertUnits(float[] values, int count, int fromCode, int toCode) {
        double factor = conversionFactor(fromCode, toCode);
        if (factor < 0) {
            return -1;
        }
        for (int i = 0; i < Math.min(count, values.length); i++) {
            if (values[i] != -Float.MAX_VALUE) {
                values[i] = (float) (values[i] * factor);
            }
        }
        return 0;
    }

    /**
     * Converts a time series to a unit system: its values go to the counterpart of its units in
     * that system, and its units label with them. Series already in the system, or in units not
     * known, are left alone.
     *
     * @param tsc the series
     * @param unitSystem 1 for English, 2 for SI
     * @return 0 when converted or left alone, -1 when the units are not known
     */
    public static int convertUnits(TimeSeriesContainer tsc, int unitSystem) {
        Unit from = find(tsc.units);
        if (from == null) {
            return -1;
        }
        if (from.system() == unitSystem || (unitSystem != ENGLISH && unitSystem != SI)) {
            return 0;
        }
        Unit to = find(from.counterpart());
        convert(tsc.values, Math.min(tsc.numberValues, tsc.values == null ? 0 : tsc.values.length), from, to);
        tsc.units = to.label();
        return 0;
    }

    /**
     * Converts values in named units from one unit system to another; the label is changed to
     * the counterpart unit.
     *
     * @param values the values
     * @param count how many leading values to convert
     * @param fromSystem the system of the values, 1 English or 2 SI
     * @param toSystem the wanted system
     * @param units the units label, changed in place
     * @return 0 on success (or when nothing needs converting), -1 when the units are not known
     *         or not in {@code fromSystem}
     */
    public static int convertUnits(double[] values, int count, int fromSystem, int toSystem,
            stringContainer units) {
        Unit from = find(units.string);
        if (from == null || from.system() != fromSystem) {
            return -1;
        }
        if (fromSystem == toSystem) {
            return 0;
        }
        Unit to = find(from.counterpart());
        convert(values, Math.min(count, values.length), from, to);
        units.string = to.label();
        return 0;
    }

    /**
     * Converts values in place from one units label to another of the same kind, such as
     * "AC-FT" to "1000 M3".
     *
     * @param values the values
     * @param count how many leading values to convert
     * @param fromUnits the label of the values' units
     * @param toUnits the label of the wanted units
     * @return 0 on success, -1 when a label is not known or the units are of different kinds
     */
    public static int convertUnits(double[] values, int count, String fromUnits, String toUnits) {
        Unit from = find(fromUnits);
        Unit to = find(toUnits);
        if (from == null || to == null || !from.kind().equals(to.kind())) {
            return -1;
        }
        convert(values, Math.min(count, values.length), from, to);
        return 0;
    }

    /**
     * Converts defined values through the base unit of their kind.
     */
    private static void convert(double[] values, int count, Unit from, Unit to) {
        for (int i = 0; i < count; i++) {
            if (values[i] != HecDouble.UNDEFINED) {
                double base = values[i] * from.factor() + from.offset();
                values[i] = (base - to.offset()) / to.factor();
            }
        }
    }

    /**
     * The unit of a label, ignoring case and extra spaces.
     */
    private static Unit find(String units) {
        if (units == null) {
            return null;
        }
        return BY_LABEL.get(units.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT));
    }
}
