package hms.model.basin.erosion;

/**
 * The sediment classes that the grain sizes are grouped in. Each class has its own parameter
 * table in the reach methods, such as its retention time or its deposition fraction. The order is
 * from the finest to the coarsest, with UNSPECIFIED last.
 */
public enum GrainSizeGroup {
    /** Grains finer than 0.004 mm. */
    CLAY("Clay"),
    /** Grains from 0.004 to 0.0625 mm. */
    SILT("Silt"),
    /** Grains from 0.0625 to 2 mm. */
    SAND("Sand"),
    /** Grains from 2 to 64 mm. */
    GRAVEL("Gravel"),
    /** Grains from 64 to 256 mm. */
    COBBLE("Cobble"),
    /** Grains from 256 mm up. */
    BOULDER("Boulder"),
    /** No class. */
    UNSPECIFIED("Unspecified");

    /** The name files and tables use. */
    private final String name;

    /**
     * @param name the name files and tables use
     */
    GrainSizeGroup(String name) {
        this.name = name;
    }

    /**
     * @return the name files and tables use
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name messages and tables show
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * @return the name messages and tables show; see getDisplayName
     */
    public String getLabel() {
        return name;
    }

    /**
     * @return the position of the class, from the finest
     */
    public int getIndex() {
        return ordinal();
    }

    /**
     * Reads a class from its name, or from a text that starts with it, such as a parameter key
     * "ClayEfficiency"; case is ignored and an unknown text gives UNSPECIFIED.
     *
     * @param name the text
     * @return the class
     */
    public static GrainSizeGroup fromName(String name) {
        if (name != null) {
            for (GrainSizeGroup kind : values()) {
                if (name.regionMatches(true, 0, kind.name, 0, kind.name.length())) {
                    return kind;
                }
            }
        }
        return UNSPECIFIED;
    }
}
