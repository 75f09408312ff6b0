package hms.model.basin.canopy;

/** SKELETON */
public enum CanopyMethod  {
NONE, UNSPECIFIED, SIMPLE, DYNAMIC, GRIDDED_SIMPLE;
}
