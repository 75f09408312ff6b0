package hms.model.basin.canopy;

/** SKELETON */
public enum DataMethod  {
TIME_SERIES, VARIABLE_GRID;
}
