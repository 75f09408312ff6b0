package hms.model.project;

/** SKELETON */
public enum SaveStateType {
    ;
}
