package hms.model.project;

/**
 * How a compute treats its results: the ratio applied to flows or precipitation, the scaling or
 * limiting of a run, the thresholds of a depth-area analysis and the forecast mode. The text form
 * is what run files store on the "Ratio Type" line and what fromString reads back.
 */
public enum ComputeMode {
    DEFAULT("None"),
    RATIO("Ratio"),
    FLOW_RATIO("Flow Ratio"),
    PRECIP_RATIO("Precipitation Ratio"),
    SCALED("Scaled"),
    LIMITED("Limited"),
    THRESHOLD("Threshold"),
    FORECAST("Forecast");

    private final String text;

    ComputeMode(String text) {
        this.text = text;
    }

    /**
     * Reads a stored mode. The match ignores case and blanks, so keys and labels both work; an
     * unknown or empty text gives DEFAULT.
     *
     * @param s stored text
     * @return the matching mode
     */
    public static ComputeMode fromString(String s) {
        if (s == null) {
            return DEFAULT;
        }
        String key = s.replaceAll("\\s", "");
        for (ComputeMode mode : values()) {
            if (mode.text.replaceAll("\\s", "").equalsIgnoreCase(key) || mode.name().replace("_", "").equalsIgnoreCase(key.replace("_", ""))) {
                return mode;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return text;
    }
}
