package hms.model.basin.snow;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;

/**
 * The snow methods of a subbasin: how a snowpack builds up from snowfall and melts.
 */
public enum SnowMethod implements CategoryType {
    NONE("None", "SNONE_Name"),
    TEMPERATURE_INDEX("Temperature Index", "TI_Name"),
    GRIDDED_TEMPERATURE_INDEX("Gridded Temperature Index", "GTI_Name"),
    ENERGY_BUDGET("Energy Budget", "EnergyBudget_Name"),
    GRIDDED_ENERGY_BUDGET("Gridded Energy Budget", "GEB_Name"),
    GRIDDED_HYBRID("Gridded Hybrid", "GHY_Name"),
    UNDEFINED("Undefined", "");

    private final String internalName;
    private final String displayKey;

    SnowMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SNOW;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    /**
     * @param method a snow method
     * @return its display name
     */
    public static String getDisplayName(SnowMethod method) {
        return method.getDisplayName();
    }

    /**
     * @return the internal name, as written to a basin or meteorologic file
     */
    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Finds a method by its internal name, ignoring case.
     *
     * @param name the internal name
     * @return the method, or UNDEFINED for an unknown name
     */
    public static SnowMethod fromName(String name) {
        for (SnowMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED;
    }

    /**
     * Finds a method by its internal name, as {@link #fromName(String)}.
     *
     * @param name the internal name
     * @return the method, or UNDEFINED for an unknown name
     */
    public static SnowMethod fromString(String name) {
        return fromName(name);
    }

    /**
     * Creates a parameter of a snow method; the temperature index methods share theirs.
     *
     * @param method the method
     * @param name the parameter's name without blanks
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(SnowMethod method, String name, int precision) {
        if (method != TEMPERATURE_INDEX && method != GRIDDED_TEMPERATURE_INDEX) {
            throw new IllegalArgumentException("method = " + method);
        }
        SnowParameter key = SnowParameter.fromNoBlanksName(name);
        if (key == SnowParameter.UNDEFINED) {
            throw new IllegalArgumentException(name + " is not a valid temperature index parameter");
        }
        return new UncertaintyParameter(key, precision, new hms.ParameterValue());
    }
}
