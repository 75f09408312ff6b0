/*
 * Observer tied to a ConstantChannelLoss that receives that object's typed rate and fraction
 * callbacks from notifyAssigned; both handlers here do nothing.
 */
package hms.model.basin.channelloss;

import hms.ParameterValue;

  public class ChannelLossListener extends ChannelLossObserver
  {
    public ChannelLossListener(ConstantChannelLoss parent)
    {
      super(parent);
    }

    public void onRateChanged(ParameterValue p)
    {
    }

    public void onFractionChanged(ParameterValue p)
    {
    }
  }
