package hms.model.basin.surface;

/** SKELETON */
public enum SurfaceMethod  {
NONE, UNSPECIFIED, SIMPLE, DYNAMIC, GRIDDED_SIMPLE, GRIDDED_DYNAMIC;
}
