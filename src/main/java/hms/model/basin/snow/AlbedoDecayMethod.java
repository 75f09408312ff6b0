package hms.model.basin.snow;

/**
 * How the albedo decay coefficient of an energy budget snowpack is given: one value, or one value a month from an annual pattern.
 */
public enum AlbedoDecayMethod {
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern");

    private final String label;

    AlbedoDecayMethod(String label) {
        this.label = label;
    }

    /**
     * @return the name shown for the choice
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the name shown for the choice, as {@link #getLabel()}
     */
    public String getDisplayName() {
        return label;
    }

    /**
     * @return the name shown for the choice, as {@link #getLabel()}
     */
    public String displayName() {
        return label;
    }

    /**
     * Finds a choice by its shown name, ignoring case.
     *
     * @param label the shown name
     * @return the choice, or the first choice for an unknown name
     */
    public static AlbedoDecayMethod fromLabel(String label) {
        for (AlbedoDecayMethod value : values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return values()[0];
    }
}
