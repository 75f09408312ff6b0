package hms.model.forecast;

/**
 * How an adjustment changes a parameter: not at all, by replacing its value, by adding to it or
 * by multiplying it.
 */
public enum AdjustmentMode {
    NONE("None"),
    VALUE("Value"),
    INCREMENT("Increment"),
    FACTOR("Factor");

    private final String text;

    AdjustmentMode(String text) {
        this.text = text;
    }

    /**
     * Reads a mode back from the text the forecast file holds.
     *
     * @param name the text, in any case
     * @return the mode; NONE for a text that names none
     */
    public static AdjustmentMode fromName(String name) {
        for (AdjustmentMode mode : values()) {
            if (mode.text.equalsIgnoreCase(name) || mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return NONE;
    }

    /**
     * @return the text written to the forecast file
     */
    @Override
    public String toString() {
        return text;
    }
}
