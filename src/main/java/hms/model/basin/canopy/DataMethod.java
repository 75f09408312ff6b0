package hms.model.basin.canopy;

/**
 * Where a value of the dynamic canopy that varies in time comes from: a gage's time series or a
 * grid that varies in time.
 */
public enum DataMethod {
    TIME_SERIES,
    VARIABLE_GRID
}
