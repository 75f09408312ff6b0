package hms.model.basin.hydraulics;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The methods of the flow over a dam's top, by the names the .basin file writes.
 */
public enum DamTopType implements CategoryType {
    /** A level top: weir flow over its length. */
    LEVEL_DAM_TOP("Level Dam Top"),
    /** A top whose elevation varies along a cross section. */
    NON_LEVEL_DAM_TOP("Non-Level Dam Top"),
    /** A top whose flow a rating curve of elevation gives. */
    RATING_CURVE_DAM_TOP("Specified Dam Top");

    private final String internalName;

    DamTopType(String internalName) {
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

    /**
     * @param name a method name as the file writes it, case, blanks and dashes ignored
     * @return the method, or LEVEL_DAM_TOP for an unknown name
     */
    public static DamTopType fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "").replace("-", "");
            for (DamTopType type : values()) {
                if (type.internalName.replace(" ", "").replace("-", "").equalsIgnoreCase(key)
                        || type.name().replace("_", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return LEVEL_DAM_TOP;
    }
}
