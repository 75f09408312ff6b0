package hms.results;

/**
 * Indicates the status of results data.
 */
public enum ResultsStatus
{
    /**
     * Reordering these constants changes their ordinal values.
     */
    IS_CURRENT,
    NOT_AVAILABLE,
    OUT_OF_DATE,
}
