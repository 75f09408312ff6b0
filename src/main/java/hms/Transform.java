package hms;

/**
 * How a parameter value varies in time: not at all, by a named pattern, or by a named time
 * series. The name itself is the value's label.
 */
public enum Transform {
    /** The value is constant. */
    NONE,
    /** The value follows a named pattern. */
    PATTERN,
    /** The value follows a named time series. */
    SERIES
}
