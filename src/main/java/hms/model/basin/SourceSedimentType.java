package hms.model.basin;

/**
 * How a source gets its sediment.
 */
public enum SourceSedimentType {
    /** No sediment method given. */
    UNSPECIFIED,
    /** The source sends no sediment. */
    ZERO,
    /** The source sends the sediment of a gage. */
    GAGE_SEDIMENT,
    /** The source sends an annual load. */
    ANNUAL_LOAD
}
