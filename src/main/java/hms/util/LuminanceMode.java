package hms.util;

/**
 * The colour scheme of the interface: the system's look, or a light or dark one.
 */
public enum LuminanceMode {
    /** The operating system's look. */
    SYSTEM("System"),
    /** A light look. */
    LIGHT("Light"),
    /** A dark look. */
    DARK("Dark");

    /** The name written to the settings file. */
    private final String name;

    LuminanceMode(String name) {
        this.name = name;
    }

    /**
     * @return the name written to the settings file
     */
    public String getName() {
        return name;
    }

    /**
     * @param name a name from the settings file, in any case
     * @return the mode of that name, SYSTEM when none matches
     */
    public static LuminanceMode fromName(String name) {
        for (LuminanceMode mode : values()) {
            if (mode.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return mode;
            }
        }
        return SYSTEM;
    }
}
