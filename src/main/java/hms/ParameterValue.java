package hms;

import hec.heclib.util.HecDouble;
import hms.model.ModelOption;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter's value: a number with its display precision, the valid range, the dimension and
 * unit labels, and the unit system the number is in (1 US customary, 2 SI, 0 not known). The
 * range is kept in SI units. Values whose dimension has no fixed conversion factor are converted
 * by their owner (see {@link #setSampler(Displayable)}).
 * <p>
 * Status codes returned by the range checks and setters: 0 in range (or no value), -1 below the
 * minimum, 1 above the maximum, -3 text that is not a number.
 * <p>
 * The callers reach the same state under several names; each alias says which member it stands
 * for.
 */
public class ParameterValue implements Value {

    /** Unit system code of US customary units. */
    private static final int US_CUSTOMARY = 1;

    /** Unit system code of SI units. */
    private static final int SI = 2;

    /** Status of text that is not a number. */
    private static final int NOT_A_NUMBER = -3;

    /** The decimal separator of displayed values, a program setting. */
    private static volatile char decimalSeparator = '.';

    /** The number and its display precision. */
    private final HecDouble value = new HecDouble();

    /** Smallest valid value, in SI units. */
    private double minimum = -Double.MAX_VALUE;

    /** Largest valid value, in SI units. */
    private double maximum = Double.MAX_VALUE;

    /** The dimension, which fixes the unit conversion. */
    private UnitDimension dimension = UnitDimension.NON_DIMENSIONAL;

    /** The SI unit label. */
    private String siUnits = "";

    /** The US customary unit label. */
    private String usUnits = "";

    /** The unit system of the number: 1 US customary, 2 SI, 0 not known. */
    private int unitSystem;

    /** The parameter this value belongs to, or null. */
    private ModelOption option;

    /** The owner that converts this value between unit systems, or null. */
    private Displayable displayable;

    /** How the value varies in time. */
    private Transform transform = Transform.NONE;

    /** The name of the pattern or series the value varies by. */
    private String label = "";

    /** Whether the program computes the value rather than the user entering it. */
    private boolean computed;

    /** One value per sample of an uncertainty analysis; empty when not sampled. */
    private final List<HecDouble> samples = new ArrayList<>();

    /**
     * An unset, unbounded, dimensionless value.
     */
    public ParameterValue() {
    }

    /**
     * A copy of another value, or an unset value when it is null.
     *
     * @param other the value to copy
     */
    public ParameterValue(ParameterValue other) {
        if (other != null) {
            copyFrom(other);
        }
    }

    /**
     * An unset value with a range and units.
     *
     * @param minimum   the smallest valid value, in SI units
     * @param maximum   the largest valid value, in SI units
     * @param precision the number of decimal places shown
     * @param dimension the dimension
     * @param siUnits   the SI unit label
     * @param usUnits   the US customary unit label
     */
    public ParameterValue(double minimum, double maximum, int precision, UnitDimension dimension, String siUnits,
            String usUnits) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.value.setPrecision(precision);
        this.dimension = dimension;
        this.siUnits = siUnits;
        this.usUnits = usUnits;
    }

    /**
     * An unset value of a parameter, with a range and units.
     *
     * @param option    the parameter
     * @param minimum   the smallest valid value, in SI units
     * @param maximum   the largest valid value, in SI units
     * @param precision the number of decimal places shown
     * @param dimension the dimension
     * @param siUnits   the SI unit label
     * @param usUnits   the US customary unit label
     */
    public ParameterValue(ModelOption option, double minimum, double maximum, int precision, UnitDimension dimension,
            String siUnits, String usUnits) {
        this(minimum, maximum, precision, dimension, siUnits, usUnits);
        this.option = option;
    }

    /**
     * An unset value of a kind, with the kind's range and units, in no known unit system.
     *
     * @param kind the kind of parameter
     */
    public ParameterValue(ParameterKind kind) {
        this(kind, 0);
    }

    /**
     * An unset value of a kind, with the kind's range and units.
     *
     * @param kind       the kind of parameter
     * @param unitSystem 1 US customary, 2 SI, 0 not known
     */
    public ParameterValue(ParameterKind kind, int unitSystem) {
        this(kind.minimum, kind.maximum, -1, kind.dimension, kind.siUnits, kind.usUnits);
        this.unitSystem = unitSystem;
    }

    // ---------------------------------------------------------------- program settings

    /**
     * Sets the decimal separator of displayed values. Parsing accepts it besides the point.
     *
     * @param separator '.' or ','
     */
    public static void setDecimalSeparator(char separator) {
        decimalSeparator = separator;
    }

    /**
     * Same as {@link #setDecimalSeparator(char)}.
     *
     * @param separator '.' or ','
     */
    public static void applyDecimalSeparator(char separator) {
        setDecimalSeparator(separator);
    }

    // ---------------------------------------------------------------- copying

    /**
     * Copies the whole state of another value.
     *
     * @param other the value to copy
     */
    public void copyFrom(ParameterValue other) {
        if (other == null || other == this) {
            return;
        }
        value.set(other.value);
        minimum = other.minimum;
        maximum = other.maximum;
        dimension = other.dimension;
        siUnits = other.siUnits;
        usUnits = other.usUnits;
        unitSystem = other.unitSystem;
        option = other.option;
        displayable = other.displayable;
        transform = other.transform;
        label = other.label;
        samples.clear();
        for (HecDouble sample : other.samples) {
            samples.add(new HecDouble(sample));
        }
    }

    /**
     * Same as {@link #copyFrom(ParameterValue)}.
     *
     * @param other the value to copy
     */
    public void setFrom(ParameterValue other) {
        copyFrom(other);
    }

    // ---------------------------------------------------------------- the number

    /**
     * @return the number with its precision; changes to it change this value
     */
    public HecDouble getHecDouble() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getHecValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble toHecDouble() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getNumeric() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getNumber() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getQuantity() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getRawValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getDoubleValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getDisplayValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getFullPrecisionValue() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble toDoubleContainer() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getTimeStep() {
        return value;
    }

    /**
     * Same as {@link #getHecDouble()}.
     *
     * @return the number
     */
    public HecDouble getAmount() {
        return value;
    }

    /**
     * @return a copy of the number with its precision
     */
    public HecDouble getHecDoubleCopy() {
        return new HecDouble(value);
    }

    /**
     * @return the number, HecDouble.UNDEFINED when unset
     */
    public double value() {
        return value.value();
    }

    /**
     * Same as {@link #value()}.
     *
     * @return the number
     */
    public double getDouble() {
        return value.value();
    }

    /**
     * Same as {@link #value()}.
     *
     * @return the number
     */
    public double getNumericValue() {
        return value.value();
    }

    /**
     * Same as {@link #value()}.
     *
     * @return the number
     */
    public double doubleValue() {
        return value.value();
    }

    /**
     * @return the number rounded to the nearest whole number
     */
    public int intValue() {
        return (int) Math.round(value.value());
    }

    /**
     * Same as {@link #intValue()}.
     *
     * @return the number rounded to the nearest whole number
     */
    public int getIntValue() {
        return intValue();
    }

    /**
     * The side of the valid range the number lies on, as {@link #checkRange()}: a distribution
     * that samples the parameter's own values, not shifts of them, must stay inside its range.
     *
     * @return -1 below the minimum, 1 above the maximum, 0 in range or unset
     */
    public int signum() {
        return checkRange();
    }

    /**
     * @return the number of decimal places shown, negative when none is fixed
     */
    public int getPrecision() {
        return value.precision();
    }

    /**
     * Sets the number of decimal places shown.
     *
     * @param precision decimal places, negative for none fixed
     */
    public void setPrecision(int precision) {
        value.setPrecision(precision);
    }

    /**
     * Same as {@link #setPrecision(int)}.
     *
     * @param precision decimal places
     */
    public void setDecimals(int precision) {
        setPrecision(precision);
    }

    // ---------------------------------------------------------------- state tests

    /**
     * @return whether a number is set
     */
    public boolean isDefined() {
        return value.isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean hasValue() {
        return isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean isSet() {
        return isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean isSpecified() {
        return isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean isValid() {
        return isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean isActive() {
        return isDefined();
    }

    /**
     * Same as {@link #isDefined()}.
     *
     * @return whether a number is set
     */
    public boolean isApplicable() {
        return isDefined();
    }

    /**
     * @param number the number to compare with
     * @return whether a number is set and equals the given one
     */
    public boolean isEqualTo(double number) {
        return isDefined() && value.value() == number;
    }

    /**
     * @param number the number to compare with
     * @return whether a number is set and is greater than the given one
     */
    public boolean isAbove(double number) {
        return isDefined() && value.value() > number;
    }

    /**
     * Same as {@link #isAbove(double)}.
     *
     * @param number the number to compare with
     * @return whether a number is set and is greater
     */
    public boolean isGreaterThan(double number) {
        return isAbove(number);
    }

    /**
     * @param other the value to compare with
     * @return whether both are set and this one, in SI units, is greater
     */
    public boolean isOrderedAfter(ParameterValue other) {
        return isDefined() && other != null && other.isDefined()
                && getSiValue().value() > other.getSiValue().value();
    }

    /**
     * Tells whether this value exceeds a limit that it must not exceed.
     *
     * @param limit     the limit
     * @param precision decimal places at which the two are compared
     * @return whether both are set and this one, in SI units, is greater than the limit
     */
    public boolean conflictsWith(ParameterValue limit, int precision) {
        if (!isDefined() || limit == null || !limit.isDefined()) {
            return false;
        }
        return round(getSiValue().value(), precision) > round(limit.getSiValue().value(), precision);
    }

    /**
     * @param number    a number
     * @param precision decimal places, negative for none
     * @return the number rounded half up to the decimal places
     */
    private static double round(double number, int precision) {
        if (precision < 0 || Double.isInfinite(number) || Double.isNaN(number)) {
            return number;
        }
        return new BigDecimal(Double.toString(number)).setScale(precision, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- range

    /**
     * Checks the number against the valid range, in SI units.
     *
     * @return 0 in range or unset, -1 below the minimum, 1 above the maximum
     */
    public int checkRange() {
        if (!isDefined()) {
            return 0;
        }
        double si = getSiValue().value();
        if (si < minimum) {
            return -1;
        }
        if (si > maximum) {
            return 1;
        }
        return 0;
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int checkBounds() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int validate() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int validateRange() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int getErrorCode() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int getProblemCode() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int getRangeStatus() {
        return checkRange();
    }

    /**
     * Same as {@link #checkRange()}.
     *
     * @return the range status
     */
    public int getStatus() {
        return checkRange();
    }

    /**
     * @return the smallest valid value, in SI units, as a value with this one's units
     */
    public ParameterValue getMinimum() {
        return bound(minimum);
    }

    /**
     * @return the largest valid value, in SI units, as a value with this one's units
     */
    public ParameterValue getMaximum() {
        return bound(maximum);
    }

    /**
     * Same as {@link #getMinimum()}.
     *
     * @return the smallest valid value
     */
    public ParameterValue getMinimumSampler() {
        return getMinimum();
    }

    /**
     * Same as {@link #getMaximum()}.
     *
     * @return the largest valid value
     */
    public ParameterValue getMaximumSampler() {
        return getMaximum();
    }

    /**
     * @param limit a range limit in SI units
     * @return a value in SI units holding the limit
     */
    private ParameterValue bound(double limit) {
        ParameterValue result = new ParameterValue(this);
        result.samples.clear();
        result.unitSystem = SI;
        result.value.set(limit);
        return result;
    }

    // ---------------------------------------------------------------- setting the number

    /**
     * Sets the number and its precision.
     *
     * @param number the new number
     * @return the range status of the new number
     */
    public int setValue(HecDouble number) {
        value.set(number);
        return checkRange();
    }

    /**
     * Same as {@link #setValue(HecDouble)}.
     *
     * @param number the new number
     * @return the range status
     */
    public int setHecDouble(HecDouble number) {
        return setValue(number);
    }

    /**
     * Same as {@link #setValue(HecDouble)}.
     *
     * @param number the new number
     * @return the range status
     */
    public int setHecValue(HecDouble number) {
        return setValue(number);
    }

    /**
     * Takes the number and unit system of another value.
     *
     * @param other the value to take them from
     * @return the range status of the new number
     */
    public int setValue(ParameterValue other) {
        if (other == null) {
            value.setUndefined();
            return 0;
        }
        value.set(other.value);
        unitSystem = other.unitSystem;
        return checkRange();
    }

    /**
     * Sets the number and the decimal places shown.
     *
     * @param number    the new number
     * @param precision decimal places, negative for none fixed
     * @return the range status of the new number
     */
    public int setValue(double number, int precision) {
        value.set(number, precision);
        return checkRange();
    }

    /**
     * Sets the number and keeps the decimal places shown.
     *
     * @param number the new number
     * @return the range status of the new number
     */
    public int set(double number) {
        value.set(number);
        return checkRange();
    }

    /**
     * Same as {@link #setValue(double, int)}.
     *
     * @param number    the new number
     * @param precision decimal places
     * @return the range status
     */
    public int setDouble(double number, int precision) {
        return setValue(number, precision);
    }

    /**
     * Same as {@link #setValue(double, int)}.
     *
     * @param number    the new number
     * @param precision decimal places
     * @return the range status
     */
    public int setDefault(double number, int precision) {
        return setValue(number, precision);
    }

    /**
     * Parses the number from text; either decimal separator is accepted. Blank text unsets the
     * number. The text's own decimal places are kept when it has more than the given precision,
     * so no digit that was written is lost.
     *
     * @param text      the text
     * @param precision the least number of decimal places shown
     * @return the range status of the new number, or -3 when the text is not a number (the
     *         number is then left as it was)
     */
    public int parse(String text, int precision) {
        if (text == null || text.isBlank()) {
            value.setUndefined();
            return 0;
        }
        String plain = text.trim().replace(',', '.');
        double number;
        try {
            number = Double.parseDouble(plain);
        } catch (NumberFormatException ex) {
            return NOT_A_NUMBER;
        }
        int point = plain.indexOf('.');
        int written = 0;
        if (point >= 0) {
            int end = point + 1;
            while (end < plain.length() && Character.isDigit(plain.charAt(end))) {
                end++;
            }
            written = end - point - 1;
        }
        value.set(number, Math.max(written, precision));
        return checkRange();
    }

    /**
     * Same as {@link #parse(String, int)}.
     *
     * @param text      the text
     * @param precision the least number of decimal places shown
     * @return the status
     */
    public int setValue(String text, int precision) {
        return parse(text, precision);
    }

    /**
     * Same as {@link #parse(String, int)}.
     *
     * @param text      the text
     * @param precision the least number of decimal places shown
     * @return the status
     */
    public int parseValue(String text, int precision) {
        return parse(text, precision);
    }

    /**
     * Same as {@link #parse(String, int)}.
     *
     * @param text      the text
     * @param precision the least number of decimal places shown
     * @return the status
     */
    public int setFromString(String text, int precision) {
        return parse(text, precision);
    }

    // ---------------------------------------------------------------- text

    /**
     * Formats the number for a file: with its own decimal places, or with the given ones when
     * it has none fixed, and always with a point.
     *
     * @param precision decimal places used when the number has none fixed
     * @return the text, empty when unset
     */
    public String format(int precision) {
        if (!isDefined()) {
            return "";
        }
        int places = value.precision() >= 0 ? value.precision() : precision;
        if (places < 0) {
            return toFullPrecisionString();
        }
        return new BigDecimal(Double.toString(value.value())).setScale(places, java.math.RoundingMode.HALF_UP)
                .toPlainString();
    }

    /**
     * Same as {@link #format(int)}.
     *
     * @param precision decimal places used when the number has none fixed
     * @return the text
     */
    public String formatValue(int precision) {
        return format(precision);
    }

    /**
     * Same as {@link #format(int)}.
     *
     * @param precision decimal places used when the number has none fixed
     * @return the text
     */
    public String getFormattedValue(int precision) {
        return format(precision);
    }

    /**
     * @return the number as shown to the user, with the program's decimal separator
     */
    public String getFormattedValue() {
        return toString();
    }

    /**
     * @return the number with all its digits, empty when unset
     */
    public String toFullPrecisionString() {
        if (!isDefined()) {
            return "";
        }
        return BigDecimal.valueOf(value.value()).stripTrailingZeros().toPlainString();
    }

    /**
     * @param system the unit system: 1 US customary, 2 SI
     * @return the unit label of the number in that system
     */
    public String getUnitsLabel(int system) {
        return system == US_CUSTOMARY ? usUnits : siUnits;
    }

    /**
     * The number as shown to the user: its own decimal places and the program's decimal
     * separator; empty when unset.
     */
    @Override
    public String toString() {
        return format(2).replace('.', decimalSeparator);
    }

    // ---------------------------------------------------------------- units

    /**
     * @return the dimension
     */
    public UnitDimension getDimension() {
        return dimension;
    }

    /**
     * @return the unit system of the number: 1 US customary, 2 SI, 0 not known
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    /**
     * Same as {@link #getUnitSystem()}.
     *
     * @return the unit system
     */
    public int getUnit() {
        return unitSystem;
    }

    /**
     * Says which unit system the number is in; the number itself is not converted (see
     * {@link #convertTo(int)}).
     *
     * @param system 1 US customary, 2 SI, 0 not known
     */
    public void setUnitSystem(int system) {
        unitSystem = system;
    }

    /**
     * Same as {@link #setUnitSystem(int)}.
     *
     * @param system the unit system
     */
    public void setUnits(int system) {
        setUnitSystem(system);
    }

    /**
     * @return the unit label of the number's unit system (SI when not known)
     */
    public String getUnits() {
        return unitSystem == US_CUSTOMARY ? usUnits : siUnits;
    }

    /**
     * Same as {@link #getUnits()}.
     *
     * @return the unit label
     */
    public String getUnitsLabel() {
        return getUnits();
    }

    /**
     * Same as {@link #getUnits()}.
     *
     * @return the unit label
     */
    public String getUnitLabel() {
        return getUnits();
    }

    /**
     * Converts the number to a unit system and says it is in that system.
     *
     * @param system 1 US customary, 2 SI
     */
    public void convertTo(int system) {
        if (system == US_CUSTOMARY) {
            value.set(getEnglishValue());
        } else if (system == SI) {
            value.set(getSiValue());
        }
        unitSystem = system;
    }

    /**
     * @param units the unit label of one of the number's two unit systems
     * @return a copy of the number in the system of that label, SI for any other label; the
     *         number itself is left as it is
     */
    public HecDouble convertTo(String units) {
        boolean english = usUnits.equalsIgnoreCase(units) && !siUnits.equalsIgnoreCase(units);
        return english ? getEnglishValue() : getSiValue();
    }

    /**
     * @return a copy of the number in SI units; the owner converts it when one is set
     */
    public HecDouble getSiValue() {
        if (unitSystem != US_CUSTOMARY || !isDefined()) {
            return new HecDouble(value);
        }
        if (displayable != null) {
            return displayable.convertToMetric(this);
        }
        return new HecDouble(dimension.toSi(value.value()), value.precision());
    }

    /**
     * @return a copy of the number in US customary units; the owner converts it when one is set
     */
    public HecDouble getEnglishValue() {
        if (unitSystem == US_CUSTOMARY || !isDefined()) {
            return new HecDouble(value);
        }
        if (displayable != null) {
            return displayable.convertToEnglish(this);
        }
        return new HecDouble(dimension.toUs(value.value()), value.precision());
    }

    /**
     * Same as {@link #getSiValue()}: computations run in SI units.
     *
     * @return the number in SI units
     */
    public HecDouble getComputeValue() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}.
     *
     * @return the number in SI units
     */
    public HecDouble getComputationValue() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}.
     *
     * @return the number in SI units
     */
    public HecDouble getConvertedValue() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}.
     *
     * @return the number in SI units
     */
    public HecDouble getInternalValue() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}.
     *
     * @return the number in SI units
     */
    public HecDouble getMetricValue() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}.
     *
     * @return the number in SI units
     */
    public HecDouble getSiQuantity() {
        return getSiValue();
    }

    /**
     * Same as {@link #getEnglishValue()}.
     *
     * @return the number in US customary units
     */
    public HecDouble getUsQuantity() {
        return getEnglishValue();
    }

    /**
     * Same as {@link #getSiValue()}, for an area: square kilometres.
     *
     * @return the area in square kilometres
     */
    public HecDouble getSquareKilometers() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}, for an area: square kilometres.
     *
     * @return the area in square kilometres
     */
    public HecDouble inSquareKilometres() {
        return getSiValue();
    }

    /**
     * Same as {@link #getSiValue()}, for an area: square kilometres.
     *
     * @return the area in square kilometres
     */
    public HecDouble getMetricArea() {
        return getSiValue();
    }

    /**
     * Same as {@link #getEnglishValue()}, for an area: square miles.
     *
     * @return the area in square miles
     */
    public HecDouble getSquareMiles() {
        return getEnglishValue();
    }

    /**
     * Same as {@link #getEnglishValue()}, for an area: square miles.
     *
     * @return the area in square miles
     */
    public HecDouble inSquareMiles() {
        return getEnglishValue();
    }

    /**
     * Hands in the owner that converts this value between unit systems.
     *
     * @param owner the owner, or null for the dimension's fixed factor
     */
    public void setSampler(Displayable owner) {
        displayable = owner;
    }

    /**
     * Same as {@link #setSampler(Displayable)}.
     *
     * @param owner the owner
     */
    public void setDisplayable(Displayable owner) {
        setSampler(owner);
    }

    // ---------------------------------------------------------------- the parameter

    /**
     * Sets the parameter this value belongs to.
     *
     * @param option the parameter
     */
    public void setOption(ModelOption option) {
        this.option = option;
    }

    /**
     * @return the parameter this value belongs to, or null
     */
    public ModelOption getOption() {
        return option;
    }

    /**
     * Same as {@link #getOption()}.
     *
     * @return the parameter
     */
    public ModelOption getParameter() {
        return option;
    }

    /**
     * Same as {@link #getOption()}.
     *
     * @return the parameter
     */
    public ModelOption getParameterType() {
        return option;
    }

    /**
     * Same as {@link #getOption()}.
     *
     * @return the parameter
     */
    public ModelOption getDescriptor() {
        return option;
    }

    /**
     * @return the parameter's description, empty when there is no parameter
     */
    public String getDescription() {
        return option == null ? "" : option.getDescription();
    }

    /**
     * @return the parameter's name as shown, empty when there is no parameter
     */
    public String getTitle() {
        return option == null ? "" : option.getDisplayName(false);
    }

    // ---------------------------------------------------------------- variation in time

    /**
     * @return how the value varies in time
     */
    public Transform getTransform() {
        return transform;
    }

    /**
     * Same as {@link #getTransform()}.
     *
     * @return how the value varies
     */
    public Transform getType() {
        return transform;
    }

    /**
     * Same as {@link #getTransform()}.
     *
     * @return how the value varies
     */
    public Transform getVariationType() {
        return transform;
    }

    /**
     * @return the position of the variation among the Transform constants; 0 for none
     */
    public int getUncertaintyType() {
        return transform.ordinal();
    }

    /**
     * @return whether the value varies in time
     */
    public boolean hasVariation() {
        return transform != Transform.NONE;
    }

    /**
     * Sets how the value varies in time.
     *
     * @param transform the variation
     */
    public void setTransform(Transform transform) {
        this.transform = transform == null ? Transform.NONE : transform;
    }

    /**
     * @return the name of the pattern or series the value varies by
     */
    public String getLabel() {
        return label;
    }

    /**
     * Same as {@link #getLabel()}.
     *
     * @return the name of the variation
     */
    public String getVariationName() {
        return label;
    }

    /**
     * Same as {@link #getLabel()}.
     *
     * @return the name of the variation
     */
    public String getSettings() {
        return label;
    }

    /**
     * Sets the name of the pattern or series the value varies by.
     *
     * @param label the name
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * Marks the value as computed by the program, as a storm area taken from a frequency grid,
     * rather than entered by the user.
     *
     * @param computed whether the program computes the value
     */
    public void setComputed(boolean computed) {
        this.computed = computed;
    }

    // ---------------------------------------------------------------- samples

    /**
     * Gives the value one entry per sample of an uncertainty analysis, each starting as the
     * present number.
     *
     * @param count the number of samples
     */
    public void setCount(int count) {
        while (samples.size() > Math.max(count, 0)) {
            samples.remove(samples.size() - 1);
        }
        while (samples.size() < count) {
            samples.add(new HecDouble(value));
        }
    }

    /**
     * @return the number of samples, 0 when not sampled
     */
    public int getSize() {
        return samples.size();
    }

    /**
     * Makes one sample's number the present one; an index outside the samples changes nothing.
     *
     * @param index the sample
     */
    public void setSampleIndex(int index) {
        if (index >= 0 && index < samples.size()) {
            value.set(samples.get(index));
        }
    }

    /**
     * Same as {@link #setSampleIndex(int)}.
     *
     * @param index the sample
     */
    public void setBasinIndex(int index) {
        setSampleIndex(index);
    }

    /**
     * @param number a number
     * @return the first sample equal to it, -1 when none is
     */
    public int indexOf(HecDouble number) {
        for (int i = 0; i < samples.size(); i++) {
            if (samples.get(i).equals(number)) {
                return i;
            }
        }
        return -1;
    }
}
