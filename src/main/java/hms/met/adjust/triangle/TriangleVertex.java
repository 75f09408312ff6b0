package hms.met.adjust.triangle;

/**
 * A vertex of a triangle, in the order the triangle was made with.
 */
public enum TriangleVertex {
    /** The first vertex. */
    POINT_A,
    /** The second vertex. */
    POINT_B,
    /** The third vertex. */
    POINT_C
}
