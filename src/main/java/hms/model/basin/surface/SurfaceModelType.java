package hms.model.basin.surface;

/**
 * The ways the capacity of a dynamic surface changes in time: not at all, by the Pak and Lee
 * recovery, or as read from a time series.
 */
public enum SurfaceModelType {
    NONE,
    PAK_LEE,
    TIME_SERIES
}
