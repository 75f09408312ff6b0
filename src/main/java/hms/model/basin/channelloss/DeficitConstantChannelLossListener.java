package hms.model.basin.channelloss;

import hms.ParameterValue;

/**
 * Responsible for receiving messages from DeficitConstantChannelLoss indicating that
 * the value of the deficit method channel loss parameters have been changed.
 *
 */
public class DeficitConstantChannelLossListener extends ChannelLossObserver
{
    /**
     * Gives access to notifications from DeficitConstantChannelLoss.
     *
     * @param channelLoss Reference to DeficitConstantChannelLoss method being monitored.
     *
     */
    public DeficitConstantChannelLossListener(DeficitConstantChannelLoss channelLoss)
    {
        // notifyAssigned calls these handlers only on listeners of this type in its listener list.
        // All three are empty, so a subclass overrides just the ones it needs.
        super(channelLoss);
    }

    /**
     * Called to notify the listener that the method has changed the value of
     * its initial deficit parameter.
     *
     * @param newValue new-value
     */
    public void onInitialDeficitChanged(ParameterValue newValue)
    {

    }

    /**
     * Called to notify the listener that the method has changed the value of
     * its maximum deficit parameter.
     *
     * @param newValue new-value.
     */
    public void onMaximumDeficitChanged(ParameterValue newValue)
    {

    }

    /**
     * Called to notify the listener that the method has changed the value
     * of its percolation rate parameter.
     *
     * @param newValue new-value
     */
    public void onPercolationRateChanged(ParameterValue newValue)
    {

    }
}
