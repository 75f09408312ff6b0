package hms.model.basin.channelloss;

import hms.ParameterValue;

/**
 * Listener for channel loss percolation rate parameter updates.
 */
public class PercolationUpdater extends ChannelLossObserver {

    /**
     * Constructor.
     *
     * @param cl
     *            the provider of the updated parameter
     */
    public PercolationUpdater(ChannelLoss cl) {
        // PercolationChannelLoss sends percolation rate changes only to this class and its
        // subclasses; update itself does nothing unless overridden.
        super(cl);
    }

    /**
     * Notification of parameter update occurrence. Does nothing by default.
     *
     * @param parameter
     *            the updated parameter
     */
    public void update(final ParameterValue parameter) {
    }

}
