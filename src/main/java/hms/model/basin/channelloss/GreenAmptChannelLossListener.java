package hms.model.basin.channelloss;

import hms.ParameterValue;

/**
 * Receives parameter-change notifications from GreenAmptChannelLoss. Handlers are empty, so
 * subclasses override only the ones they need.
 */
public class GreenAmptChannelLossListener  extends ChannelLossObserver
{
    /**
     * Gives access to notifications from GreenAmptChannelLoss.
     *
     * @param channelLoss Reference to GreenAmptChannelLoss method being monitored.
     *
     */
    public GreenAmptChannelLossListener(GreenAmptChannelLoss channelLoss)
    {
        // notifyAssigned reaches only listeners of this type held in the channel loss's listener
        // list.
        super(channelLoss);
    }

    /**
     * Called to notify the listener that the method has changed the value of
     * its Moisture Deficit parameter.
     *
     * @param newValue new-value
     */
    public void onMoistureDeficitChanged(ParameterValue newValue)
    {

    }

    /**
     * Called to notify the listener that the method has changed the value
     * of its Wetting Front Suction parameter.
     *
     * @param newValue new-value
     */
    public void onWettingFrontSuctionChanged(ParameterValue newValue)
    {

    }

    /**
     * Called to notify the listener that the method has changed the value
     * of its Hydraulic Conductivity parameter.
     *
     * @param newValue new-value
     */
    public void onHydraulicConductivityChanged(ParameterValue newValue)
    {

    }
}
