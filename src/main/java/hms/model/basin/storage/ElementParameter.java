package hms.model.basin.storage;

/**
 * The storage parameters of an element.
 */
public enum ElementParameter {
    ;
}
