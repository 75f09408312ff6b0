package hms.met.adjust.triangle;

/**
 * A side of a triangle, named by the two vertices it joins.
 */
public enum TriangleSide {
    /** The side from the first vertex to the second. */
    SIDE_AB,
    /** The side from the second vertex to the third. */
    SIDE_BC,
    /** The side from the third vertex to the first. */
    SIDE_CA
}
