package hms.model.basin.reservoir;

import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The methods by which a reservoir turns its storage into outflow, by the names the .basin file
 * writes on its "Route" line.
 */
public enum OutflowMethod implements CategoryType {
    /** No routing method given. */
    NONE("None"),
    /** Level-pool routing through a storage-outflow or elevation-storage-outflow curve. */
    OUTFLOW_CURVE("Outflow Curve"),
    /** Level-pool routing through the reservoir's outlets, spillways, dam tops and pumps. */
    OUTFLOW_STRUCTURES("Outflow Structures"),
    /** The outflow is read from a gage and the storage follows from the water budget. */
    SPECIFIED_OUTFLOW("Specified Outflow"),
    /** The release through the outflow structures is limited by the rules of storage zones. */
    RULE_BASED("Rule Based");

    private final String internalName;

    OutflowMethod(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.RESERVOIR;
    }

    /**
     * @param name a method name as the file writes it; case, blanks and dashes are ignored
     * @return the method, or NONE for an unknown or missing name
     */
    public static OutflowMethod fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "").replace("-", "");
            for (OutflowMethod method : values()) {
                if (method.internalName.replace(" ", "").equalsIgnoreCase(key)
                        || method.name().replace("_", "").equalsIgnoreCase(key)) {
                    return method;
                }
            }
        }
        return NONE;
    }

    /**
     * Creates a parameter of a method by its name, as sampling and forecast records name it.
     *
     * @param method the method that holds the parameter
     * @param name the parameter's name
     * @param precision the parameter's precision
     * @return the parameter; null for NONE, which has none
     */
    public static Parameter<?> createParameter(OutflowMethod method, String name, int precision) {
        return switch (method) {
            case SPECIFIED_OUTFLOW -> SpecifiedOutflowRoute.createParameter(name, precision);
            case OUTFLOW_CURVE, OUTFLOW_STRUCTURES, RULE_BASED -> BaseRoute.createParameter(name, precision);
            case NONE -> null;
        };
    }
}
