package hms.model.basin.canopy;

/** SKELETON */
public enum CapacityParameter  {
STORAGE_CAPACITY;
}
