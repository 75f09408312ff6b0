package hms.model.basin;

/**
 * The state of one soil layer at a moment.
 */
public class LossSample {
    /** The depth of water in the layer. */
    public double depth;
    /** The deficit of the layer. */
    public double deficit;
    /** The percolation out of the layer. */
    public double percolation;
}
