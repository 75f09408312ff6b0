package hms.model.basin.reservoir;

import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of the reservoir routing methods, by the keys the .basin file writes.
 */
public enum ParameterType implements ModelOption {
    /** The pool elevation at the start of the compute. */
    INITIAL_ELEVATION("Initial Elevation", 0),
    /** The storage at the start of the compute. */
    INITIAL_STORAGE("Initial Storage", 1),
    /** The outflow at the start of the compute. */
    INITIAL_OUTFLOW("Initial Outflow", 2),
    /** The outflow above which a specified outflow is counted as too large. */
    ALLOWABLE_DISCHARGE("Allowable Discharge", 3),
    /** The storage above which a specified outflow's storage is counted as too large. */
    STORAGE_CAPACITY("Storage Capacity", 4),
    /** No parameter. */
    UNDEFINED("Undefined", -1);

    private final String internalName;
    private final int orderIndex;

    ParameterType(String internalName, int orderIndex) {
        this.internalName = internalName;
        this.orderIndex = orderIndex;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public int getIndex() {
        return orderIndex;
    }

    @Override
    public String getDisplayName(boolean expanded) {
        return internalName;
    }

    @Override
    public String getDescription() {
        return internalName;
    }

    /**
     * The limits belong to specified outflow; the initial conditions to every method.
     */
    @Override
    public CategoryType getCategory() {
        return this == ALLOWABLE_DISCHARGE || this == STORAGE_CAPACITY
                ? OutflowMethod.SPECIFIED_OUTFLOW : OutflowMethod.OUTFLOW_CURVE;
    }

    /**
     * @param name a key as the file writes it; case and blanks are ignored
     * @return the parameter, or UNDEFINED for an unknown key
     */
    public static ParameterType fromName(String name) {
        if (name != null) {
            String key = StringUtil.removeBlanks(name);
            for (ParameterType type : values()) {
                if (StringUtil.removeBlanks(type.internalName).equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return UNDEFINED;
    }
}
