package hms.model.basin.diverter;

/**
 * The methods of a diversion's diverted area: none, or a specified area.
 */
public enum AreaType {
    /** No area is diverted. */
    NONE("None"),
    /** A specified area is diverted. */
    SPECIFIED("Specified"),
    /** No method is set. */
    UNSPECIFIED("Unspecified");

    private final String internalName;

    AreaType(String internalName) {
        this.internalName = internalName;
    }

    /** @return the name the .basin file writes */
    @Override
    public String toString() {
        return internalName;
    }

    /** @return the name shown for the method; the area methods have no texts of their own */
    public String getDisplayName() {
        return internalName;
    }

    /**
     * @param name a method name as the file writes it, case ignored
     * @return the method, or UNSPECIFIED for an unknown name
     */
    public static AreaType fromName(String name) {
        for (AreaType type : values()) {
            if (type.internalName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * @param name a method name as shown
     * @return the method, or UNSPECIFIED for an unknown name
     */
    public static AreaType fromDisplayName(String name) {
        for (AreaType type : values()) {
            if (type.getDisplayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }
}
