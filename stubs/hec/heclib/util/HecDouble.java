/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a number holder that knows whether it is defined and how many decimal places to show.
 */
package hec.heclib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A double value with a display precision (decimal places, negative for "as given") and an
 * undefined state. The undefined state is the missing-value marker the data files use,
 * {@link #UNDEFINED}, so a holder and the raw arrays agree on what "missing" means.
 */
public class HecDouble implements Comparable<HecDouble> {

    /** The missing-value marker shared with the data files: {@code -Float.MAX_VALUE}. */
    public static final double UNDEFINED = -3.4028234663852886E38;

    /** The held value, {@link #UNDEFINED} when not set. */
    private double value = UNDEFINED;

    /** Decimal places shown by {@link #toString()}; negative shows the value as it is. */
    private int precision = -1;

    /**
     * An undefined value with no fixed precision.
     */
    public HecDouble() {
    }

    /**
     * A value with no fixed precision.
     *
     * @param value the value
     */
    public HecDouble(double value) {
        this.value = value;
    }

    /**
     * A value shown with the given number of decimal places.
     *
     * @param value the value
     * @param precision decimal places, negative for none fixed
     */
    public HecDouble(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    /**
     * A copy of another holder, or an undefined value when it is null.
     *
     * @param other the holder to copy
     */
    public HecDouble(HecDouble other) {
        set(other);
    }

    /**
     * A value parsed from text; see {@link #set(String)}.
     *
     * @param text the text to parse
     */
    public HecDouble(String text) {
        set(text);
    }

    /**
     * Returns the held value, {@link #UNDEFINED} when not set.
     *
     * @return the value
     */
    public double value() {
        return value;
    }

    /**
     * Returns the number of decimal places shown.
     *
     * @return the precision, negative when none is fixed
     */
    public int precision() {
        return precision;
    }

    /**
     * Sets the number of decimal places shown.
     *
     * @param precision decimal places, negative for none fixed
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Whether a value is held: the missing-value marker and NaN count as undefined.
     *
     * @return true when defined
     */
    public boolean isDefined() {
        return value != UNDEFINED && !Double.isNaN(value);
    }

    /**
     * Marks the value as missing.
     */
    public void setUndefined() {
        value = UNDEFINED;
    }

    /**
     * Sets the value and keeps the precision.
     *
     * @param value the new value
     */
    public void set(double value) {
        this.value = value;
    }

    /**
     * Sets the value and its precision.
     *
     * @param value the new value
     * @param precision decimal places, negative for none fixed
     */
    public void set(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    /**
     * Copies the value and precision of another holder; null makes this one undefined.
     *
     * @param other the holder to copy
     */
    public void set(HecDouble other) {
        if (other == null) {
            setUndefined();
            return;
        }
        this.value = other.value;
        this.precision = other.precision;
    }

    /**
     * Parses a number; its precision becomes the number of decimal places written. Blank text
     * makes the value undefined.
     *
     * @param text the text to parse
     * @return 0 on success, -1 when the text is not a number (the value is then unchanged)
     */
    public int set(String text) {
        if (text == null || text.isBlank()) {
            setUndefined();
            return 0;
        }
        String s = text.trim();
        try {
            double parsed = Double.parseDouble(s);
            int places = 0;
            // Decimal places are counted in the mantissa only, so "1.50e3" keeps two.
            String mantissa = s.split("[eE]")[0];
            int dot = mantissa.indexOf('.');
            if (dot >= 0) {
                places = mantissa.length() - dot - 1;
            }
            this.value = parsed;
            this.precision = places;
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Adds another value; the wider precision of the two is kept. An undefined operand makes
     * the result undefined.
     *
     * @param other the value to add
     */
    public void add(HecDouble other) {
        if (!isDefined() || other == null || !other.isDefined()) {
            setUndefined();
            return;
        }
        value += other.value;
        precision = Math.max(precision, other.precision);
    }

    /**
     * Subtracts another value; the wider precision of the two is kept. An undefined operand
     * makes the result undefined.
     *
     * @param other the value to subtract
     */
    public void subtract(HecDouble other) {
        if (!isDefined() || other == null || !other.isDefined()) {
            setUndefined();
            return;
        }
        value -= other.value;
        precision = Math.max(precision, other.precision);
    }

    /**
     * Multiplies a defined value by a factor; an undefined value stays undefined.
     *
     * @param factor the factor
     */
    public void multiply(double factor) {
        if (isDefined()) {
            value *= factor;
        }
    }

    /**
     * Divides a defined value by a divisor; an undefined value stays undefined.
     *
     * @param divisor the divisor
     */
    public void divide(double divisor) {
        if (isDefined()) {
            value /= divisor;
        }
    }

    /**
     * Divides by another value; an undefined operand makes the result undefined.
     *
     * @param divisor the value to divide by
     */
    public void divide(HecDouble divisor) {
        if (divisor == null || !divisor.isDefined()) {
            setUndefined();
            return;
        }
        divide(divisor.value);
    }

    /**
     * Orders by value, undefined values first.
     *
     * @param other the value to compare with
     * @return negative, zero or positive
     */
    @Override
    public int compareTo(HecDouble other) {
        boolean a = isDefined();
        boolean b = other.isDefined();
        if (a != b) {
            return a ? 1 : -1;
        }
        return a ? Double.compare(value, other.value) : 0;
    }

    /**
     * Two holders are equal when their values are (all undefined values are equal); the
     * precision is not compared, callers compare it themselves.
     *
     * @param o the other object
     * @return true when equal
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HecDouble other)) {
            return false;
        }
        if (!isDefined() || !other.isDefined()) {
            return isDefined() == other.isDefined();
        }
        return Double.compare(value, other.value) == 0;
    }

    /**
     * Consistent with {@link #equals(Object)}.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return isDefined() ? Double.hashCode(value) : 0;
    }

    /**
     * The value rounded to the precision, or as given when none is fixed; empty when
     * undefined.
     *
     * @return the text
     */
    @Override
    public String toString() {
        if (!isDefined()) {
            return "";
        }
        if (Double.isInfinite(value)) {
            return Double.toString(value);
        }
        BigDecimal d = BigDecimal.valueOf(value);
        if (precision >= 0) {
            return d.setScale(precision, RoundingMode.HALF_UP).toPlainString();
        }
        d = d.stripTrailingZeros();
        return (d.scale() < 0 ? d.setScale(0) : d).toPlainString();
    }
}
