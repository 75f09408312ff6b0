package hms.model.data;

/**
 * SKELETON
 */
public enum FieldFormat {
;
}
