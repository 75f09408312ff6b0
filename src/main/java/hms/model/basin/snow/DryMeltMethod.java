package hms.model.basin.snow;

/**
 * How the dry melt rate of the temperature index snow is given: one value, an annual pattern, or a function of the antecedent temperature index.
 */
public enum DryMeltMethod {
    UNDEFINED("Undefined"),
    FIXED_VALUE("Fixed Value"),
    ANNUAL_PATTERN("Annual Pattern"),
    ATI_FUNCTION("ATI Function");

    private final String label;

    DryMeltMethod(String label) {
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
    public static DryMeltMethod fromLabel(String label) {
        for (DryMeltMethod value : values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return values()[0];
    }
}
