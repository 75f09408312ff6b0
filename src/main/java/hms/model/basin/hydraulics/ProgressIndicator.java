package hms.model.basin.hydraulics;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The methods of a reservoir's spillways, by the names the .basin file writes.
 */
public enum ProgressIndicator implements CategoryType {
    /** A broad-crested weir: Q = C L H^1.5. */
    BROAD_CRESTED_SPILLWAY("Broad-Crested Spillway"),
    /** An ogee crest whose coefficient follows the head's ratio to the design head. */
    OGEE_SPILLWAY("Ogee Spillway"),
    /** A spillway whose flow a rating curve of elevation gives. */
    RATING_CURVE_SPILLWAY("Specified Spillway");

    private final String internalName;

    ProgressIndicator(String internalName) {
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
     * @return the method, or BROAD_CRESTED_SPILLWAY for an unknown name
     */
    public static ProgressIndicator fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "").replace("-", "");
            for (ProgressIndicator type : values()) {
                if (type.internalName.replace(" ", "").replace("-", "").equalsIgnoreCase(key)
                        || type.name().replace("_", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return BROAD_CRESTED_SPILLWAY;
    }
}
