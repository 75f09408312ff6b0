package hms.model.basin.surface;

/** SKELETON */
public enum SurfaceMethodType  {
NONE;
}
