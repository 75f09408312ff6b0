package hms.model.basin.surface;

/** SKELETON */
public enum SurfaceModelType  {
PAK_LEE, TIME_SERIES;
}
