package hms.geo.adjust;

/**
 * How the grid an interpolation computes values for is chosen.
 */
public enum GridSelection {
    /** No choice was made; the grid follows from the basin model's elements. */
    UNSPECIFIED
}
