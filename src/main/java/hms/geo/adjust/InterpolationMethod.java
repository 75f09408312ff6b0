package hms.geo.adjust;

/**
 * How values are interpolated from the gages to the points.
 */
public enum InterpolationMethod {
    /** Linear within the triangles the gages form, which needs at least three gages. */
    BILINEAR,
    /** No method was chosen. */
    UNSPECIFIED
}
