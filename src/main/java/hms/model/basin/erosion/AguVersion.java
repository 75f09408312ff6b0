package hms.model.basin.erosion;

/**
 * The grade scales a basin model can divide its sediment into: four classes (clay, silt, sand and
 * gravel), or the twenty classes of the AGU scale from clay to boulders.
 */
public enum AguVersion {
    /** Clay, silt, sand and gravel, one class each. */
    SIMPLE_4("Simple 4 Class"),
    /** The twenty size classes of the AGU grade scale. */
    AGU_20("AGU 20 Class");

    /** The name the basin file stores and the chooser shows. */
    private final String name;

    /**
     * @param name the name the basin file stores and the chooser shows
     */
    AguVersion(String name) {
        this.name = name;
    }

    /**
     * @return the name the basin file stores and the chooser shows
     */
    public String getName() {
        return name;
    }

    /**
     * Reads a grade scale from its name or its constant name, ignoring case; an unknown text gives
     * SIMPLE_4, the scale a basin model starts with.
     *
     * @param text the name
     * @return the grade scale
     */
    public static AguVersion fromString(String text) {
        for (AguVersion version : values()) {
            if (version.name.equalsIgnoreCase(text) || version.name().equalsIgnoreCase(text)) {
                return version;
            }
        }
        return SIMPLE_4;
    }

    /**
     * Builds the grain size classes of this scale.
     *
     * @return a new soil profile with the classes of this scale
     */
    public SoilProfile createProfile() {
        return this == AGU_20 ? new SedimentGradation() : new SimpleGradation();
    }
}
