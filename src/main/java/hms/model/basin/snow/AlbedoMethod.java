package hms.model.basin.snow;

/**
 * The ways the albedo of a snowpack is computed.
 */
public enum AlbedoMethod {
    UNDEFINED("Undefined"),
    KONDO_AND_YAMAZAKI("Kondo and Yamazaki");

    private final String label;

    AlbedoMethod(String label) {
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
    public static AlbedoMethod fromLabel(String label) {
        for (AlbedoMethod value : values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return values()[0];
    }
}
