package hms;

/**
 * The part of a project that an edit applies to, so that an editor panel can tell whether a
 * pending change concerns it.
 */
public enum ChangeType {
    /** A control specification. */
    CONTROL,
    /** A meteorologic model. */
    MET
}
