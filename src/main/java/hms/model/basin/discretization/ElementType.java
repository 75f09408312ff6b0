package hms.model.basin.discretization;

/**
 * The kinds of discretization.
 */
public enum ElementType {
    /** No discretization. */
    NONE,
    /** The cells of a regular grid. */
    STRUCTURED,
    /** The cells of a mesh. */
    UNSTRUCTURED
}
