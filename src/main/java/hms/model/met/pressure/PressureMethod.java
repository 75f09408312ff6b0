package hms.model.met.pressure;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The atmospheric pressure methods of a meteorologic model.
 */
public enum PressureMethod implements CategoryType {
    /** No pressure is computed. */
    NO_PRESSURE("None", "NoPressure_Name"),
    /** Pressure read from a gage for each subbasin. */
    GAGE_PRESSURE("Specified Gage", "GagePressure_Name"),
    /** Pressure sampled from gridded data. */
    GRID_PRESSURE("Gridded", "GridPressure_Name"),
    /** Returned by fromString when no name matches. */
    UNDEFINED_PRESSURE("Undefined", "Undefined");

    /** Name written to the meteorologic file. */
    private final String internalName;
    /** Key of the localized display name. */
    private final String displayKey;

    PressureMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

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
        // hms.model.ElementType holds no pressure kind, and pressure methods have no parameters.
        return ElementType.UNDEFINED;
    }

    /**
     * Finds a method by the name written to the file, ignoring case.
     *
     * @param name the stored name
     * @return the method, or UNDEFINED_PRESSURE when none matches
     */
    public static PressureMethod fromString(String name) {
        for (PressureMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNDEFINED_PRESSURE;
    }
}
