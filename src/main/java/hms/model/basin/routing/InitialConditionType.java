package hms.model.basin.routing;

import hms.util.StringUtil;

/**
 * How a routing method sets the outflow at the start of a compute: equal to the first inflow, so
 * the reach starts in steady flow, or to a specified discharge.
 */
public enum InitialConditionType {
    /** The initial outflow equals the first inflow. */
    INFLOW_EQUALS_OUTFLOW("Outflow Equals Inflow"),
    /** The initial outflow is the specified discharge. */
    SPECIFIED_OUTFLOW("Specified Outflow");

    private final String internalName;

    InitialConditionType(String internalName) {
        this.internalName = internalName;
    }

    /** @return the name the .basin file writes */
    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a condition name as the file writes it, blanks and case ignored
     * @return the condition, or INFLOW_EQUALS_OUTFLOW for an unknown name
     */
    public static InitialConditionType fromName(String name) {
        for (InitialConditionType type : values()) {
            if (StringUtil.removeBlanks(type.internalName).equalsIgnoreCase(StringUtil.removeBlanks(name))) {
                return type;
            }
        }
        return INFLOW_EQUALS_OUTFLOW;
    }
}
