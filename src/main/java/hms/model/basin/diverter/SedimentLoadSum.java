/*
 * Flow function for a pump diverter that, for a given flow, adds the pump's discharge to the
 * diverter's own discharge and passes on the missing-value marker.
 */
package hms.model.basin.diverter;

import hms.model.basin.FlowFunction;

class SedimentLoadSum implements FlowFunction
{
  PumpDiverter owner;

  SedimentLoadSum(PumpDiverter owner)
  {
    this.owner=owner;
  }

  @Override
  public double compute(double flow)
  {
    // The pump takes the flow and the owner's current time before either discharge is read.
    owner.pump.update(flow,owner.currentTime);
    double pv=owner.pumpDischarge(flow);
    double v=owner.diverterDischarge(flow);
    // a missing discharge makes the sum missing as well
    if ((pv==-3.4028234663852886E38)||(v==-3.4028234663852886E38))
      return -3.4028234663852886E38d;
    return pv+v;
  }
}
