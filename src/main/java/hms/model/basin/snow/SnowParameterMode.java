package hms.model.basin.snow;

/** SKELETON */
public enum SnowParameterMode  {
UNDEFINED, FIXED_VALUE, ANNUAL_PATTERN;
}
