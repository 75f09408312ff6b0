package hms.met.adjust.triangle;

/**
 * How a line from A to B relates to another line or to the edges of a mesh.
 */
public enum LineRelation {
    /** The line crosses nothing; for a walk, the edge does not run along the line. */
    LINE_A_B_NOT_CROSSED,
    /** For a walk, the edge runs along the line toward B and ends short of it. */
    LINE_A_B_SHORTER,
    /** The line crosses the other line or an edge of the mesh. */
    LINE_A_B_CROSSED
}
