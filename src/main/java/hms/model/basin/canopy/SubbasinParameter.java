package hms.model.basin.canopy;

/** SKELETON */
public enum SubbasinParameter  {
DEPTH;
}
