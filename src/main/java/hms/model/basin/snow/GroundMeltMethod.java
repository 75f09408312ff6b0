package hms.model.basin.snow;

/**
 * How the ground melt rate of the temperature index snow is given: one value, or an annual pattern.
 */
public enum GroundMeltMethod {
    UNDEFINED("Undefined"),
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern");

    private final String label;

    GroundMeltMethod(String label) {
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
    public static GroundMeltMethod fromLabel(String label) {
        for (GroundMeltMethod value : values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return values()[0];
    }

    /**
     * Finds a choice by a stored value, its shown name.
     *
     * @param value the stored value; null for none
     * @return the choice, or the first choice for an unknown value
     */
    public static GroundMeltMethod fromValue(String value) {
        return fromLabel(value);
    }
}
