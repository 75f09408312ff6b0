package hms.model.basin;

import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.basin.routing.RoutingMethod;

/**
 * The routing methods of a reach, by the names the .basin file writes.
 */
public enum RouteMethod implements CategoryType {
    /** No routing: the reach passes its inflow on. */
    ROUTE_NONE("None"),
    /** Kinematic wave routing. */
    KINEMATIC_WAVE_ROUTE("Kinematic Wave"),
    /** Lag routing. */
    LAG("Lag"),
    /** Lag and K routing. */
    LAG_AND_K("Lag and K"),
    /** Modified Puls routing. */
    MODIFIED_PULS("Modified Puls"),
    /** Muskingum routing. */
    MUSKINGUM("Muskingum"),
    /** Muskingum-Cunge routing. */
    MUSKINGUM_CUNGE("Muskingum Cunge"),
    /** Muskingum-Cunge routing through an eight-point cross section, as older files name it. */
    MUSK_CUNGE_8PT("Muskingum Cunge 8-point"),
    /** Muskingum-Cunge routing through a standard channel shape, as older files name it. */
    MUSK_CUNGE_STD("Muskingum Cunge Standard"),
    /** Normal depth routing. */
    NORMAL_DEPTH("Normal Depth"),
    /** Straddle stagger routing. */
    STRADDLE_STAGGER("Straddle Stagger"),
    /** No method given. */
    UNSPECIFIED_ROUTE("Unspecified");

    private final String internalName;

    RouteMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CHANNEL_ROUTE;
    }

    /**
     * @return the name of the method
     */
    public String getLabel() {
        return internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param text a method name as the file writes it, blanks, dashes and case ignored
     * @return the method, or UNSPECIFIED_ROUTE for an unknown name
     */
    public static RouteMethod fromString(String text) {
        if (text != null) {
            String key = text.replace(" ", "").replace("-", "");
            for (RouteMethod method : values()) {
                if (method.internalName.replace(" ", "").replace("-", "").equalsIgnoreCase(key) || method.name().replace("_", "").equalsIgnoreCase(key)) {
                    return method;
                }
            }
        }
        return UNSPECIFIED_ROUTE;
    }

    /**
     * @return the method of a name
     */
    public static RouteMethod fromName(String name) {
        return fromString(name);
    }

    /**
     * Makes a parameter of a routing method by its name, unset.
     *
     * @param method the routing method
     * @param name the parameter's name, case ignored
     * @param index the forecast's index of the value; not used
     * @return the parameter
     * @throws IllegalArgumentException when the method has no parameter of that name
     */
    public static Parameter<?> createParameter(RouteMethod method, String name, int index) {
        for (Parameter<?> parameter : RoutingMethod.create(method, null).getParameters()) {
            if (parameter.getName().equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        throw new IllegalArgumentException(name + " is not a parameter of " + method);
    }
}
