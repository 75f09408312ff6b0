package hms.model.basin.blend;

/**
 * How computed flow is blended into observed flow at the forecast time.
 */
public enum BlendMethod {
    /** No blending. */
    NO_BLEND,
    /** A weight that tapers linearly over the blend period. */
    LINEAR_TAPER_BLEND
}
