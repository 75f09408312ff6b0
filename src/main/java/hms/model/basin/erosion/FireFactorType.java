package hms.model.basin.erosion;

/**
 * How a debris-flow method gets its fire factor: given by the user, or from the burn date and
 * percent burned by the Pak-Lee method.
 */
public enum FireFactorType {
    /** No choice made; computing with it is an error. */
    UNSPECIFIED("Unspecified"),
    /** The user gives the fire factor. */
    USER_SPECIFIED("User Specified"),
    /** The Pak-Lee method derives the fire factor from the burn date and percent burned. */
    PAK_LEE("Pak Lee");

    /** The name files store and reports write. */
    private final String name;

    /**
     * @param name the name files store and reports write
     */
    FireFactorType(String name) {
        this.name = name;
    }

    /**
     * @return the name files store and reports write
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads a type from its name or constant name, ignoring case and blanks; an unknown text gives
     * UNSPECIFIED.
     *
     * @param text the stored name
     * @return the type
     */
    public static FireFactorType fromString(String text) {
        String key = text == null ? "" : text.replace(" ", "").replace("_", "");
        for (FireFactorType type : values()) {
            if (type.name.replace(" ", "").equalsIgnoreCase(key)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Same as {@link #fromString(String)}.
     *
     * @param text the stored name
     * @return the type
     */
    public static FireFactorType fromName(String text) {
        return fromString(text);
    }
}
