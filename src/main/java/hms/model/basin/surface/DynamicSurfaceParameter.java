package hms.model.basin.surface;

/** SKELETON */
public enum DynamicSurfaceParameter  {
INITIAL_STORAGE, STORAGE_CAPACITY;
}
