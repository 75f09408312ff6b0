package hms.model.basin.reservoir;

/**
 * The spillway methods as the spillway editor lists them.
 */
public enum SpillwayType {
    /** A broad-crested spillway. */
    BROAD,
    /** An ogee spillway. */
    OGEE,
    /** A spillway whose flow a rating curve gives. */
    SPECIFIED
}
