package hms.model.basin.blending;

import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The blending methods an element can use, by the names the files write.
 */
public enum BlendingMethod implements CategoryType {
    /** No blending. */
    NONE("None"),
    /** Linear taper blending. */
    LINEAR_TAPER("Linear Taper");

    private final String internalName;

    BlendingMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.BLENDING;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a method name, blanks and case ignored
     * @return the method, or NONE for an unknown name
     */
    public static BlendingMethod fromName(String name) {
        for (BlendingMethod method : values()) {
            if (method.internalName.replace(" ", "").equalsIgnoreCase(name == null ? "" : name.replace(" ", ""))) {
                return method;
            }
        }
        return NONE;
    }

    /**
     * Blending is set by a forecast's element overrides, not by parameters an analysis varies, so
     * no name makes a parameter.
     *
     * @param method the blending method
     * @param name the parameter's name
     * @param index the index of the forecast
     * @return never
     * @throws IllegalArgumentException always
     */
    public static Parameter<?> createParameter(BlendingMethod method, String name, int index) {
        throw new IllegalArgumentException(name + " is not a parameter of " + method);
    }
}
