package hms.model.basin.hydraulics;

import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;

/**
 * The methods of a reservoir's control structures: its outlets, dam breaches, seepage, releases
 * and gate controls, by the names the .basin file writes.
 */
public enum ControlStructureMethod implements CategoryType {
    /** An orifice outlet. */
    ORIFICE_OUTLET("Orifice"),
    /** An outlet closed by a gate on its sill. */
    GATED_OUTLET("Gated Outlet"),
    /** An orifice outlet closed by a gate. */
    GATED_ORIFICE_OUTLET("Gated Orifice"),
    /** A culvert outlet. */
    CULVERT_OUTLET("Culvert"),
    /** An outlet with openings at several levels. */
    MULTI_LEVEL_OUTLET("Multi Level"),
    /** An outlet whose flow a rating curve gives. */
    RATING_CURVE_OUTLET("Rating Curve"),
    /** A breach that opens when water flows over the dam. */
    OVERTOP_BREACH("Overtop Breach"),
    /** A breach that opens from a pipe through the dam. */
    PIPING_BREACH("Piping Breach"),
    /** Seepage through the dam by tables of flow over elevation. */
    TABLE_SEEPAGE("Tabular Seepage"),
    /** A release that a gage gives. */
    GAGE_RELEASE("Gage Release"),
    /** A gate held at a fixed opening. */
    FIXED_OPENING("Fixed Opening"),
    /** A gate opened by the release rules, in turn by its priority. */
    STAGE_PRIORITY("Stage Priority"),
    /** A gate opened by a percent that a gage gives. */
    PERCENT_GAGE("Percent Gage"),
    /** A gate opened by a percent that a pattern gives. */
    PERCENT_PATTERN("Percent Pattern"),
    /** No method. */
    NONE("None");

    private final String internalName;

    ControlStructureMethod(String internalName) {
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
     * @param name a method name as the file writes it, case and blanks ignored
     * @return the method, or NONE for an unknown name
     */
    public static ControlStructureMethod fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (ControlStructureMethod method : values()) {
                if (method.internalName.replace(" ", "").equalsIgnoreCase(key)
                        || method.name().replace("_", "").equalsIgnoreCase(key)) {
                    return method;
                }
            }
        }
        return NONE;
    }

    /**
     * The control structures hold no sampled parameters, so none is made.
     *
     * @return null
     */
    public static Parameter<?> createParameter(ControlStructureMethod method, String name, int precision) {
        return null;
    }
}
