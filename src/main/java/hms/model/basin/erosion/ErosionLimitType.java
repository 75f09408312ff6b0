package hms.model.basin.erosion;

/**
 * How erosion of a reach's bed is limited: not at all, or by the bed length the flow can pick up
 * sediment along in a step, its characteristic length.
 */
public enum ErosionLimitType {
    /** Erosion is not limited. */
    NONE("None"),
    /** Erosion is limited by the characteristic length. */
    CHARACTERISTIC_LENGTH("Characteristic Length");

    /** The name files store and tables show. */
    private final String name;

    /**
     * @param name the name files store and tables show
     */
    ErosionLimitType(String name) {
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
    public static ErosionLimitType fromName(String name) {
        for (ErosionLimitType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
