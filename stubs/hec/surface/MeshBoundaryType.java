/*
 * Stand-in for the outside mesh library's boundary condition kinds of a two-dimensional flow area.
 */
package hec.surface;

/**
 * The kind of condition applied along a boundary line of a flow area mesh.
 */
public enum MeshBoundaryType
{
    /** Outflow computed from a friction slope. */
    NORMAL_DEPTH,
    /** Outflow taken from a stage-flow rating curve. */
    RATING_CURVE,
    /** Stage given by a hydrograph. */
    STAGE,
    /** Flow given by a hydrograph. */
    FLOW,
    /** A boundary line with no condition. */
    NONE
}
