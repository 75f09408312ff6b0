package hms.model.basin;

/**
 * How a source gets its flow.
 */
public enum SourceFlowType {
    /** The source sends no flow. */
    ZERO_FLOW("Zero Flow"),
    /** The source sends a constant discharge. */
    CONSTANT_FLOW("Constant Flow"),
    /** The source sends the flow of a gage. */
    GAGE_FLOW("Gage Flow");

    private final String internalName;

    SourceFlowType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param text a type name as the file writes it, blanks and case ignored
     * @return the type, or ZERO_FLOW for an unknown name
     */
    public static SourceFlowType fromString(String text) {
        if (text != null) {
            String key = text.replace(" ", "");
            for (SourceFlowType type : values()) {
                if (type.internalName.replace(" ", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return ZERO_FLOW;
    }
}
