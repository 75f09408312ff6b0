package hms.model.basin.canopy;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The canopy methods of a subbasin: how precipitation is intercepted by vegetation and how the
 * vegetation evaporates and transpires.
 */
public enum CanopyMethod implements CategoryType {
    NONE("None", "CNN_Name"),
    SIMPLE("Simple Canopy", "CSI_Name"),
    DYNAMIC("Dynamic Canopy", "CDY_Name"),
    GRIDDED_SIMPLE("Gridded Simple Canopy", "CGS_Name"),
    UNSPECIFIED("Unspecified", "");

    private final String internalName;
    private final String displayKey;

    CanopyMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CANOPY;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    /**
     * @return the internal name, as written to a basin file
     */
    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Finds a method by its internal name, ignoring case.
     *
     * @param name the internal name
     * @return the method, or UNSPECIFIED for an unknown name
     */
    public static CanopyMethod fromName(String name) {
        for (CanopyMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Finds a method by its internal name, as {@link #fromName(String)}.
     *
     * @param name the internal name
     * @return the method, or UNSPECIFIED for an unknown name
     */
    public static CanopyMethod fromString(String name) {
        return fromName(name);
    }

    /**
     * Creates a parameter of a canopy method.
     *
     * @param method the method
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(CanopyMethod method, String name, int precision) {
        return switch (method) {
            case SIMPLE, DYNAMIC, GRIDDED_SIMPLE -> SimpleCanopyElement.createParameter(name, precision);
            default -> throw new IllegalArgumentException("method = " + method);
        };
    }
}
