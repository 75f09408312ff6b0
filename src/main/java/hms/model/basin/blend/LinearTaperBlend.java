package hms.model.basin.blend;

/**
 * Blends computed flow into observed flow with a weight that tapers linearly over the blend period.
 */
public class LinearTaperBlend {
}
