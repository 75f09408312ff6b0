package hms.model.basin.reservoir;

/**
 * The release rules of a storage zone, by the names the .basin file writes.
 */
public enum ControlType {
    /** The most the main outlet may release. */
    MAXIMUM_RELEASE_MAIN("Maximum Release Main"),
    /** The least the main outlet must release. */
    MINIMUM_RELEASE_MAIN("Minimum Release Main"),
    /** The release of the main outlet, within a tolerance. */
    SPECIFIED_RELEASE_MAIN("Specified Release Main"),
    /** The most the auxiliary outlet may release. */
    MAXIMUM_RELEASE_AUXILIARY("Maximum Release Auxiliary"),
    /** The least the auxiliary outlet must release. */
    MINIMUM_RELEASE_AUXILIARY("Minimum Release Auxiliary"),
    /** The release of the auxiliary outlet, within a tolerance. */
    SPECIFIED_RELEASE_AUXILIARY("Specified Release Auxiliary"),
    /** The most the release may change in an hour. */
    MAX_RATE_FLOW_CHANGE("Maximum Rate Of Change"),
    /** The least flow a downstream element must get. */
    MINIMUM_DOWNSTREAM_FLOW("Minimum Downstream Flow"),
    /** The most flow a downstream element may get. */
    MAXIMUM_DOWNSTREAM_FLOW("Maximum Downstream Flow"),
    /** The flow a downstream element must get, within a tolerance. */
    SPECIFIED_DOWNSTREAM_FLOW("Specified Downstream Flow");

    private final String internalName;

    ControlType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a rule name, case and blanks ignored
     * @return the rule, or null for an unknown name
     */
    public static ControlType fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (ControlType type : values()) {
                if (type.internalName.replace(" ", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return null;
    }
}
