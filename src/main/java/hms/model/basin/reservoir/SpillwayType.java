package hms.model.basin.reservoir;

/**
 * The spillway methods as the spillway editor lists them, by the names of the spillway methods
 * they select.
 */
public enum SpillwayType {
    /** A broad-crested spillway. */
    BROAD("Broad-Crested Spillway"),
    /** An ogee spillway. */
    OGEE("Ogee Spillway"),
    /** A spillway whose flow a rating curve gives. */
    SPECIFIED("Specified Spillway");

    private final String name;

    SpillwayType(String name) {
        this.name = name;
    }

    /**
     * @return the name of the spillway method the entry selects
     */
    public String getName() {
        return name;
    }
}
