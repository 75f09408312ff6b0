package hms.model.basin.erosion;

/**
 * The ways the settling of a grain is hindered by the sediment around it.
 */
public enum SettlingMethod {
    /** No hindrance: the grain falls as in clear water. */
    CLEAR_WATER("Clear Water"),
    /** Kumbhakar's hindrance, from the particle Reynolds number and the concentration. */
    KUMBHAKAR("Kumbhakar"),
    /** Richardson and Zaki's hindrance, (1 - C)^n with a given exponent n. */
    RICHARDSON_ZAKI("Richardson Zaki");

    /** The name files store and choosers show. */
    private final String name;

    /**
     * @param name the name files store and choosers show
     */
    SettlingMethod(String name) {
        this.name = name;
    }

    /**
     * @return the name files store and choosers show
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name, which reports write
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads a method from its name, ignoring case; an unknown text gives CLEAR_WATER.
     *
     * @param name the name
     * @return the method
     */
    public static SettlingMethod fromName(String name) {
        for (SettlingMethod method : values()) {
            if (method.name.equalsIgnoreCase(name)) {
                return method;
            }
        }
        return CLEAR_WATER;
    }
}
