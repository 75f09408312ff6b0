package hms.model.basin.erosion;

/**
 * How deposition in a reach is limited: not at all, by the depth the grains can fall through in a
 * step at their fall velocity, or by a given percent of each class.
 */
public enum DepositionLimitType {
    /** Deposition is not limited. */
    NONE("None"),
    /** Deposition is limited to the grains that fall through the flow depth in the step. */
    FALL_VELOCITY("Fall Velocity"),
    /** Deposition is limited to a given percent of each class. */
    PERCENT("Percent");

    /** The name files store and tables show. */
    private final String name;

    /**
     * @param name the name files store and tables show
     */
    DepositionLimitType(String name) {
        this.name = name;
    }

    /**
     * @return the name files store and tables show
     */
    public String getName() {
        return name;
    }

    /**
     * Reads a limit from its name or constant name, ignoring case; an unknown text gives NONE.
     *
     * @param name the stored name
     * @return the limit
     */
    public static DepositionLimitType fromName(String name) {
        for (DepositionLimitType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
