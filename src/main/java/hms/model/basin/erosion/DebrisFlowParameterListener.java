/*
 * Binds to an ErosionContext through the base class and offers one callback for each debris-flow
 * parameter change, each with an empty body, so a subclass overrides only the events it needs and
 * the rest do nothing.
 */
package hms.model.basin.erosion;

import hms.ParameterValue;

public class DebrisFlowParameterListener extends ErosionListener {
  
  
  public DebrisFlowParameterListener(ErosionContext owner) {
    super(owner);
  }

  public void onConcentrationExponentChanged(ParameterValue value) { }
  public void onFlowRateThresholdChanged(ParameterValue value) { }
  public void onReliefChanged(ParameterValue value) { }
  public void onTotalBurnAreaChanged(ParameterValue value) { }
  public void onBurnDateChanged(ParameterValue value) { }
  public void onGradationCurveChanged(ParameterValue value) { }
  public void onSegmentChanged(ParameterValue value) { }
  public void onPrecisionChanged(ParameterValue value) { }
  public void onUnitsChanged(ParameterValue value) { }
  
}
