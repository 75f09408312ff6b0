package hms.model.data.validation;

/**
 * BaseGridValidator.run() switches over every constant, so each new target needs a case there.
 */
public enum ValidationTarget {

    /**
     * Gridded-data time series metadata without checking data values.
     */
    METADATA,

    /**
     * Gridded-data data time series.
     */
    DATA

}
