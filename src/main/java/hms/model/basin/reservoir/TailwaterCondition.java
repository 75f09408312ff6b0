package hms.model.basin.reservoir;

/**
 * Where the tailwater elevation below a reservoir's outlet comes from.
 */
public enum TailwaterCondition {
    /** Not set. */
    UNKNOWN("Unknown"),
    /** No tailwater: the structures discharge freely. */
    NONE("None"),
    /** A rating curve gives the tailwater from the outlet's flow. */
    RATING_CURVE("Rating Curve"),
    /** A stage gage records the tailwater. */
    STAGE_GAGE("Stage Gage"),
    /** The tailwater stands at a fixed elevation. */
    FIXED_STAGE("Fixed Stage"),
    /** An elevation pattern gives the tailwater for each time of the year. */
    FIXED_PATTERN("Fixed Pattern");

    private final String internalName;

    TailwaterCondition(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a condition name, case and blanks ignored
     * @return the condition, or UNKNOWN for an unknown name
     */
    public static TailwaterCondition fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (TailwaterCondition condition : values()) {
                if (condition.internalName.replace(" ", "").equalsIgnoreCase(key)) {
                    return condition;
                }
            }
        }
        return UNKNOWN;
    }
}
