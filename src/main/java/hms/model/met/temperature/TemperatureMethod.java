package hms.model.met.temperature;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;

/**
 * The air temperature methods of a meteorologic model: where the temperature of each subbasin
 * comes from.
 */
public enum TemperatureMethod implements CategoryType {
    /** No temperature is computed. */
    NO_TEMPERATURE("None", "NoTemperature_Name"),
    /** Temperature read from a gage for each subbasin. */
    GAGE_TEMPERATURE("Specified Gage", "GageTemperature_Name"),
    /** Temperature sampled from gridded data. */
    GRID_TEMPERATURE("Gridded", "GridTemperature_Name"),
    /** Sub-daily temperature disaggregated from daily minimum and maximum grids. */
    METSIM_TEMPERATURE("MetSim", "MetSimTemperature_Name"),
    /** Returned by fromString when no name matches. */
    UNDEFINED_TEMPERATURE("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;

    TemperatureMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    /**
     * @return the name written to the meteorologic file
     */
    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.AIR_TEMPERATURE;
    }

    /**
     * @return true for every method that computes a temperature
     */
    public boolean isValid() {
        return this != NO_TEMPERATURE && this != UNDEFINED_TEMPERATURE;
    }

    /**
     * Finds a method by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_TEMPERATURE when none matches
     */
    public static TemperatureMethod fromString(String name) {
        for (TemperatureMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED_TEMPERATURE;
    }

    /**
     * Finds a method by its stored name, as {@link #fromString(String)}.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_TEMPERATURE when none matches
     */
    public static TemperatureMethod fromName(String name) {
        return fromString(name);
    }

    /**
     * Creates a parameter of a temperature method. Only the gage method has one, the fixed lapse
     * rate of its gages.
     *
     * @param method the method
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(TemperatureMethod method, String name, int precision) {
        if (method != GAGE_TEMPERATURE) {
            throw new IllegalArgumentException("method = " + method);
        }
        LapseRateType key = LapseRateType.fromName(name);
        if (key != LapseRateType.FIXED) {
            throw new IllegalArgumentException(name + " is not a valid temperature parameter");
        }
        return new UncertaintyParameter(key, precision, new hms.ParameterValue());
    }
}
