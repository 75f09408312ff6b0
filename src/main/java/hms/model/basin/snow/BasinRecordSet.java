package hms.model.basin.snow;

/** SKELETON */
public enum BasinRecordSet  {
UNDEFINED, FIXED_VALUE, ANNUAL_PATTERN;
}
