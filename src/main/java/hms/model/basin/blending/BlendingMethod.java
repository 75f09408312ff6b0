package hms.model.basin.blending;

/**
 * The blending methods an element can use.
 */
public enum BlendingMethod {
    ;
}
