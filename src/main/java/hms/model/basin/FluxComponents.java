package hms.model.basin;

/**
 * The parts of the flux out of a soil or groundwater layer.
 */
public class FluxComponents {
    /** The whole flux. */
    public double total;
    /** The flux beyond the layer's capacity. */
    public double extra;
    /** The rest of the flux. */
    public double other;
}
