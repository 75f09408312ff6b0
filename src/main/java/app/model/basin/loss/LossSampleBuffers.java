package app.model.basin.loss;

/**
 * The state values of a soil moisture account for each sample of an uncertainty analysis: those
 * of the current step and those kept to start a repeated step from.
 */
public class LossSampleBuffers {

    /** The state values of the current step, one per state of the account. */
    public double[] current = new double[0];

    /** The state values kept to start a repeated step from. */
    public double[] saved = new double[0];
}
