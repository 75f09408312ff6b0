package hms.model.project;

/**
 * The kinds of elements that a basin model network and a project's data hold. The text form is
 * the keyword that opens an element's block in a basin file, such as "Subbasin" or "Reach".
 */
public enum ElementType {
    UNSPECIFIED("Unspecified"),
    SUBBASIN("Subbasin"),
    REACH("Reach"),
    JUNCTION("Junction"),
    RESERVOIR("Reservoir"),
    DIVERSION("Diversion"),
    SOURCE("Source"),
    SINK("Sink"),
    LAND_SURFACE_POINT("LandSurfacePoint"),
    ANALYSIS_POINT("AnalysisPoint"),
    GAGE("Gage");

    private final String text;

    ElementType(String text) {
        this.text = text;
    }

    /**
     * Reads an element keyword. Parameter line keys have their blanks removed, so blanks are
     * ignored here as well as case; an unknown keyword gives UNSPECIFIED.
     *
     * @param s element keyword
     * @return the matching type
     */
    public static ElementType fromString(String s) {
        if (s == null) {
            return UNSPECIFIED;
        }
        String key = s.replaceAll("\\s", "");
        for (ElementType type : values()) {
            if (type.text.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Finds the type whose text form a chooser shows.
     *
     * @param label shown text
     * @return the matching type, UNSPECIFIED when none matches
     */
    public static ElementType fromLabel(String label) {
        return fromString(label);
    }

    @Override
    public String toString() {
        return text;
    }
}
