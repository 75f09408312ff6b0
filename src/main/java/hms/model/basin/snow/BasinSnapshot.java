package hms.model.basin.snow;

/** SKELETON */
public enum BasinSnapshot  {
UNDEFINED, FIXED_VALUE, ANNUAL_PATTERN, ATI_FUNCTION;
}
