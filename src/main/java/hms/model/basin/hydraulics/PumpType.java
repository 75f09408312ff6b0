package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The kinds of pump, by the names the .basin file writes.
 */
public enum PumpType implements CategoryType {
    /** A pump whose flow a table of head gives. */
    HEAD_DISCHARGE_PUMP("Head-Discharge", "DPU_Method_HD"),
    /** No pump. */
    UNDEFINED_PUMP("None", null);

    private final String internalName;

    /** The message key of the label the pump editor's method box shows, or null for none. */
    private final String labelKey;

    PumpType(String internalName, String labelKey) {
        this.internalName = internalName;
        this.labelKey = labelKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CONTROL_STRUCTURE;
    }

    /**
     * @return the label the pump editor's method box shows for the kind
     */
    @Override
    public String getLabel() {
        return labelKey == null ? internalName : Messages.getString(labelKey);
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
        for (PumpType type : values()) {
            if (type.getLabel().equals(label)) {
                return type;
            }
        }
        return fromName(label);
    }
}
