package hms.model.basin;

/**
 * Whether an element's outflow is regulated by an operation, such as a diversion's flow method.
 */
public enum RegulationType {
    /**
     * The element has no regulating operation.
     */
    UNSPECIFIED,
    /**
     * The element's outflow is regulated.
     */
    REGULATED
}
