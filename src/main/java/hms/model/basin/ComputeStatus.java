package hms.model.basin;

/**
 * The compute state of a basin element for the current period.
 */
public enum ComputeStatus {
    /**
     * Not computed yet.
     */
    NOT_COMPUTED,
    /**
     * The period has been computed.
     */
    PERIOD_COMPUTED,
    /**
     * The whole basin compute of the element is finished.
     */
    BASIN_COMPUTED,
    /**
     * Nothing changed since the last compute, so the stored results stand.
     */
    COMPUTED_NO_CHANGE,
    /**
     * The compute failed.
     */
    FAILED
}
