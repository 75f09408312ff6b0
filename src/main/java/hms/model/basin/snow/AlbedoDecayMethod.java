package hms.model.basin.snow;

/** SKELETON */
public enum AlbedoDecayMethod  {
FIXED_VALUE, ANNUAL_PATTERN;
}
