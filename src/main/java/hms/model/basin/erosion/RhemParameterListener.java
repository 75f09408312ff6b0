package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Every callback has an empty body, so a subclass overrides only the changes it needs.
 */
public class RhemParameterListener extends ErosionListener {

  /**
   * Registers with the model, like every erosion listener.
   */
  public RhemParameterListener(RhemModel model) {
    super(model);
  }

  public void onTitleChanged(String title) {
    // Override in sub-classes.
  }

  public void onLabelChanged(String label) {
    // Override in sub-classes.
  }

  public void onSplashSheetChanged(ParameterValue splashSheet) {
    // Override in sub-classes.
  }

  public void onConcentratedFlowChanged(ParameterValue concentratedFlow) {
    // Override in sub-classes.
  }

  public void onCriticalShearChanged(ParameterValue criticalShear) {
    // Override in sub-classes.
  }

  /**
   * The argument carries the flow length parameter.
   */
  public void onFlowLengthChanged(ParameterValue debrisFlow) {
    // Override in sub-classes.
  }

}
