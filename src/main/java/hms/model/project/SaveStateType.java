package hms.model.project;

/**
 * When a compute saves the state of its basin model: never, at the end of the run, at a given
 * time or at the forecast time. UNSPECIFIED means no choice has been stored. The text form is
 * what run files store on the "Save State Type" line and what fromString reads back.
 */
public enum SaveStateType {
    UNSPECIFIED("Unspecified"),
    NONE("None"),
    AT_END_TIME("End of Run"),
    AT_SPECIFIED_TIME("Specified Time"),
    AT_FORECAST_TIME("Forecast Time");

    private final String text;

    SaveStateType(String text) {
        this.text = text;
    }

    /**
     * Reads a stored flag. The match ignores case and blanks; an unknown text gives UNSPECIFIED.
     *
     * @param s stored text
     * @return the matching flag
     */
    public static SaveStateType fromString(String s) {
        if (s == null) {
            return UNSPECIFIED;
        }
        String key = s.replaceAll("\\s", "");
        for (SaveStateType flag : values()) {
            if (flag.text.replaceAll("\\s", "").equalsIgnoreCase(key) || flag.name().replace("_", "").equalsIgnoreCase(key.replace("_", ""))) {
                return flag;
            }
        }
        return UNSPECIFIED;
    }

    @Override
    public String toString() {
        return text;
    }
}
