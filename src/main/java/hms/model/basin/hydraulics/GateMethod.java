package hms.model.basin.hydraulics;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The kinds of gate on a spillway or an outlet, by the names the .basin file writes.
 */
public enum GateMethod implements CategoryType {
    /** A vertical lift gate: sluice flow under the gate, orifice flow when submerged. */
    SLUICE("Sluice Gate"),
    /** A radial gate, with the power law of trunnion height, opening and head. */
    RADIAL("Radial Gate");

    /** The kind a new gate starts as. */
    public static final GateMethod DEFAULT = SLUICE;

    private final String internalName;

    GateMethod(String internalName) {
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
     * @param name a gate name as the file writes it, case and blanks ignored
     * @return the kind, or DEFAULT for an unknown name
     */
    public static GateMethod fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (GateMethod method : values()) {
                if (method.internalName.replace(" ", "").equalsIgnoreCase(key)
                        || method.name().equalsIgnoreCase(key)) {
                    return method;
                }
            }
        }
        return DEFAULT;
    }
}
