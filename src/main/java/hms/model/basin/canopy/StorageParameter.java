package hms.model.basin.canopy;

/** SKELETON */
public enum StorageParameter  {
INITIAL_STORAGE;
}
