package hms.model.basin;

/**
 * Where an initial value comes from.
 */
public enum SourceType {
    /** No source. */
    NONE("None"),
    /** Values the user specifies. */
    SPECIFIED_VALUES("Specified Values"),
    /** A grid of states. */
    STATE_GRID("State Grid");

    private final String displayString;

    SourceType(String displayString) {
        this.displayString = displayString;
    }

    /**
     * @return the text shown for the source
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * @param text a shown text
     * @return the source of that text, or NONE
     */
    public static SourceType fromDisplayString(String text) {
        for (SourceType type : values()) {
            if (type.displayString.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return NONE;
    }
}
