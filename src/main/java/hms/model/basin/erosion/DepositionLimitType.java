package hms.model.basin.erosion;

import hms.Messages;

/**
 * How deposition in a reach is limited: not at all, by the depth the grains can fall through in a
 * step at their fall velocity, or by a given percent of each class.
 */
public enum DepositionLimitType {
    /** Deposition is not limited. */
    NONE("None", "ReachSed_DepositionLimit_None"),
    /** Deposition is limited to the grains that fall through the flow depth in the step. */
    FALL_VELOCITY("Fall Velocity", "ReachSed_DepositionLimit_EffDepth"),
    /** Deposition is limited to a given percent of each class. */
    PERCENT("Percent", "ReachSed_DepositionLimit_UserSpecified");

    /** The name files store and tables show. */
    private final String name;
    /** The message key of the choice the reach's sediment editor shows for the limit. */
    private final String choiceKey;

    /**
     * @param name the name files store and tables show
     * @param choiceKey the message key of the editor's choice
     */
    DepositionLimitType(String name, String choiceKey) {
        this.name = name;
        this.choiceKey = choiceKey;
    }

    /**
     * @return the name files store and tables show
     */
    public String getName() {
        return name;
    }

    /**
     * Reads a limit from its name, its constant name or the text of the editor's choice, ignoring
     * case; an unknown text gives NONE.
     *
     * @param name the stored name or the editor's choice
     * @return the limit
     */
    public static DepositionLimitType fromName(String name) {
        for (DepositionLimitType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)
                    || Messages.getString(type.choiceKey).equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
