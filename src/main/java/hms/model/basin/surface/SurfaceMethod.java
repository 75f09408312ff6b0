package hms.model.basin.surface;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The surface methods of a subbasin: how water is held in depressions on the ground surface.
 */
public enum SurfaceMethod implements CategoryType {
    NONE("None", "SNN_Name"),
    SIMPLE("Simple Surface", "SSI_Name"),
    DYNAMIC("Dynamic Surface", "SDY_Name"),
    GRIDDED_SIMPLE("Gridded Simple Surface", "SGS_Name"),
    GRIDDED_DYNAMIC("Gridded Dynamic Surface", "SGD_Name"),
    UNSPECIFIED("Unspecified", "");

    private final String internalName;
    private final String displayKey;

    SurfaceMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SURFACE;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    /**
     * @param method a surface method
     * @return its display name
     */
    public static String getDisplayName(SurfaceMethod method) {
        return method.getDisplayName();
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
    public static SurfaceMethod fromName(String name) {
        for (SurfaceMethod method : values()) {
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
    public static SurfaceMethod fromString(String name) {
        return fromName(name);
    }

    /**
     * Creates a parameter of a surface method.
     *
     * @param method the method
     * @param name the parameter's internal name
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(SurfaceMethod method, String name, int precision) {
        if (method == NONE || method == UNSPECIFIED) {
            throw new IllegalArgumentException("method = " + method);
        }
        return SurfaceElement.createParameter(name, precision);
    }
}
