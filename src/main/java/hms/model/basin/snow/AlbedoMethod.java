package hms.model.basin.snow;

/** SKELETON */
public enum AlbedoMethod  {
UNDEFINED, KONDO_AND_YAMAZAKI;
}
