package hms.model.basin.hydraulics;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The kinds of pump, by the names the .basin file writes.
 */
public enum PumpType implements CategoryType {
    /** A pump whose flow a table of head gives. */
    HEAD_DISCHARGE_PUMP("Head-Discharge"),
    /** No pump. */
    UNDEFINED_PUMP("None");

    private final String internalName;

    PumpType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CONTROL_STRUCTURE;
    }

    @Override
    public String getLabel() {
        return internalName;
    }

    /**
     * @param name a pump name as the file writes it, case, blanks and dashes ignored
     * @return the kind, or UNDEFINED_PUMP for an unknown name
     */
    public static PumpType fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "").replace("-", "");
            for (PumpType type : values()) {
                if (type.internalName.replace("-", "").equalsIgnoreCase(key)
                        || type.name().replace("_", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return UNDEFINED_PUMP;
    }

    /**
     * @param label a label as {@link #getLabel()} gives it
     * @return the kind, or UNDEFINED_PUMP for an unknown label
     */
    public static PumpType fromLabel(String label) {
        return fromName(label);
    }
}
