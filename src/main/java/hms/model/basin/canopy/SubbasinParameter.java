package hms.model.basin.canopy;

/**
 * How the starting water of a subbasin's canopy is given: as a depth of water.
 */
public enum SubbasinParameter {
    DEPTH("Depth");

    private final String name;

    SubbasinParameter(String name) {
        this.name = name;
    }

    /**
     * @return the name of the way the starting water is given
     */
    public String getName() {
        return name;
    }
}
