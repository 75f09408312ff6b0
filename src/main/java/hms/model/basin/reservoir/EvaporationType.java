package hms.model.basin.reservoir;

/**
 * The methods of reservoir evaporation, by the names the .basin file writes.
 */
public enum EvaporationType {
    /** No method given; no evaporation is taken. */
    UNSPECIFIED_EVAPORATION("Unspecified"),
    /** No evaporation. */
    ZERO_EVAPORATION("Zero"),
    /** A depth rate for each month, taken over the pool's surface area. */
    MONTHLY_EVAPORATION("Monthly");

    private final String internalName;

    EvaporationType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a method name as the file writes it, case and blanks ignored
     * @return the method, or UNSPECIFIED_EVAPORATION for an unknown name
     */
    public static EvaporationType fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (EvaporationType type : values()) {
                if (type.internalName.replace(" ", "").equalsIgnoreCase(key)
                        || type.name().replace("_", "").equalsIgnoreCase(key)) {
                    return type;
                }
            }
        }
        return UNSPECIFIED_EVAPORATION;
    }
}
