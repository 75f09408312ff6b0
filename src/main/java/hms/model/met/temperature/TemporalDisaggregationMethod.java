package hms.model.met.temperature;

import hms.model.NamedOption;

/**
 * The ways the MetSim method spreads the daily minimum and maximum temperature over the hours of
 * the day.
 */
public enum TemporalDisaggregationMethod implements NamedOption {
    /**
     * A spline through the minimum at sunrise and the maximum in the afternoon (Bohn et al., 2013).
     */
    BOHN_2013("Bohn 2013"),
    /** No method chosen. */
    UNDEFINED("Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;

    TemporalDisaggregationMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public boolean isDefined() {
        return this != UNDEFINED;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Finds a method by its stored name or constant name, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED when none matches
     */
    public static TemporalDisaggregationMethod fromString(String name) {
        for (TemporalDisaggregationMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name) || method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED;
    }
}
