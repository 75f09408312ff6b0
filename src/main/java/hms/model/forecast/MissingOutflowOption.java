package hms.model.forecast;

/**
 * How a forecast run treats missing specified outflow of a reservoir: left as an error, taken as
 * no discharge, filled with the last valid value or filled with zero. The forecast file keeps it
 * as the reservoir release option.
 */
public enum MissingOutflowOption {
    UNDEFINED("Undefined"),
    NO_DISCHARGE("No Discharge"),
    MISSING_TO_LAST_VALID("Missing To Last Valid"),
    MISSING_TO_ZERO("Missing To Zero");

    private final String text;

    MissingOutflowOption(String text) {
        this.text = text;
    }

    /**
     * Reads a state back from the text the forecast file holds.
     *
     * @param name the text, in any case
     * @return the state; UNDEFINED for a text that names none
     */
    public static MissingOutflowOption fromName(String name) {
        for (MissingOutflowOption state : values()) {
            if (state.text.equalsIgnoreCase(name) || state.name().equalsIgnoreCase(name)) {
                return state;
            }
        }
        return UNDEFINED;
    }

    /**
     * @return the text written to the forecast file
     */
    @Override
    public String toString() {
        return text;
    }
}
