package hms.model.data;

/**
 * SKELETON
 */
public enum MonthGroup {
;
}
