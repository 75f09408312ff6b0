package hms.model.optimization.transform;

/**
 * The transformation applied to simulated and observed values before an objective function
 * compares them. The internal name is what the trial file stores and what toString returns.
 */
public enum TransformType {
    NONE("None"),
    LOG_10("Log 10"),
    BOX_COX("Box-Cox");

    private final String internalName;

    TransformType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Finds the transformation by its internal name, ignoring case.
     *
     * @param text the internal name
     * @return the transformation, or NONE for a null or unknown name
     */
    public static TransformType fromString(String text) {
        for (TransformType context : values()) {
            if (context.internalName.equalsIgnoreCase(text)) {
                return context;
            }
        }
        return NONE;
    }

    /**
     * Finds the transformation as written in a file, by its internal name or its constant name,
     * ignoring case, blanks, dashes and underscores, so "Log10" and "LOG_10" both read as LOG_10.
     *
     * @param text the text read
     * @return the transformation, or NONE for a null or unknown text
     */
    public static TransformType fromText(String text) {
        if (text == null) {
            return NONE;
        }
        String key = text.replaceAll("[\\s_-]", "");
        for (TransformType context : values()) {
            if (context.internalName.replaceAll("[\\s_-]", "").equalsIgnoreCase(key)
                    || context.name().replace("_", "").equalsIgnoreCase(key)) {
                return context;
            }
        }
        return NONE;
    }
}
