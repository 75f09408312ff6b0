package hms;

/**
 * The limits and step within which a parameter may be edited or sampled. It starts with the
 * value's own valid range; an owner may narrow the limits and sets the step.
 */
public class ParameterLimits {

    /** The lowest value allowed. */
    private final ParameterValue lower;

    /** The highest value allowed. */
    private final ParameterValue upper;

    /** The step between values, 0 when not set. */
    private double increment;

    /** Decimal places of the step. */
    private int incrementPrecision = -1;

    /**
     * An editor whose limits are the value's valid range.
     *
     * @param value the parameter's value
     */
    public ParameterLimits(ParameterValue value) {
        this.lower = value.getMinimum();
        this.upper = value.getMaximum();
    }

    /**
     * A copy of another editor.
     *
     * @param other the editor to copy
     */
    public ParameterLimits(ParameterLimits other) {
        this.lower = new ParameterValue(other.lower);
        this.upper = new ParameterValue(other.upper);
        this.increment = other.increment;
        this.incrementPrecision = other.incrementPrecision;
    }

    /**
     * @return the lowest value allowed
     */
    public ParameterValue getLower() {
        return lower;
    }

    /**
     * @return the highest value allowed
     */
    public ParameterValue getUpper() {
        return upper;
    }

    /**
     * @param limit     the lowest value allowed
     * @param precision its decimal places
     */
    public void setLower(double limit, int precision) {
        lower.setValue(limit, precision);
    }

    /**
     * @param limit     the highest value allowed
     * @param precision its decimal places
     */
    public void setUpper(double limit, int precision) {
        upper.setValue(limit, precision);
    }

    /**
     * @param step      the step between values
     * @param precision its decimal places
     */
    public void setIncrement(double step, int precision) {
        this.increment = step;
        this.incrementPrecision = precision;
    }

    /**
     * Same as {@link #setIncrement(double, int)}.
     *
     * @param step      the step between values
     * @param precision its decimal places
     */
    public void setStep(double step, int precision) {
        setIncrement(step, precision);
    }
}
