package hms.model.met.temperature;

import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * How the temperature measured at a gage is carried to the elevation of another element.
 */
public abstract class LapseRateMethodBase {

    /** The temperature component the method belongs to; null for a method-wide setting. */
    private final MetDataSource owner;

    /**
     * @param owner the temperature component, or null
     */
    protected LapseRateMethodBase(MetDataSource owner) {
        this.owner = owner;
    }

    /**
     * @param type the type
     * @param owner the temperature component, or null
     * @return a new method of the type
     */
    static LapseRateMethodBase create(LapseRateType type, MetDataSource owner) {
        switch (type) {
        case FIXED:
            return new FixedLapseRateMethod(owner);
        case NO_LAPSE_RATE:
            return new NoLapseRateMethod(owner);
        default:
            throw new IllegalArgumentException("Unknown lapse rate method : " + type);
        }
    }

    /** @return the type of the method */
    public abstract LapseRateType getType();

    /**
     * @param temperature the temperature at the gage
     * @param rise elevation of the element less that of the gage
     * @return the temperature at the element
     */
    public abstract double adjust(double temperature, double rise);

    /**
     * @param newOwner the temperature component of the copy
     * @return a copy of the method for another component
     */
    abstract LapseRateMethodBase copyFor(MetDataSource newOwner);

    /**
     * @return the number of errors in the method's settings
     */
    public int getOrder() {
        return 0;
    }

    /**
     * Reads the method's lines.
     *
     * @param lines the lines of the block
     */
    public void apply(List<ParameterLine> lines) {
        // No lines by default.
    }

    /**
     * Writes the method's lines.
     *
     * @param writer the writer
     */
    public void write(PrintWriter writer) {
        writer.println("     Lapse Rate Method: " + getType().toString());
    }

    /**
     * Prepares the method for a run; nothing by default.
     */
    public void reset() {
        // No state to prepare.
    }

    /**
     * @param minutes the time step of the run; ignored by default
     */
    public void setValue(int minutes) {
        // The rate does not depend on the time step.
    }

    /**
     * Tells the owner that the method is being replaced or changed.
     */
    public void fireChanged() {
        if (owner != null) {
            owner.touch();
        }
    }

    /**
     * @return the temperature component, or null
     */
    protected MetDataSource getOwner() {
        return owner;
    }
}
