package hms.model.basin.erosion;

import hms.ParameterValue;

/**
 * Subclass of <code>TransportListener</code> that listens to changes in settings associated with a <code>CohesiveTransport</code> object.
 *
 */
public class CohesiveTransportListener extends TransportListener {

  /**
   * Public constructor
   *
   * @param tran       CohesiveTransport that this listener is listening to.
   */
  public CohesiveTransportListener(CohesiveTransport tran) {
    // Every callback is an empty default, so a subclass overrides only the changes it tracks.
    super(tran);
  }

  /**
   * Called when shearThreshold is changed.
   *
   * @param pv A copy of the new value.
   */
  public void onShearThresholdChanged(ParameterValue pv) {
  }

  /**
   * Called when massErosionThreshold is changed.
   *
   * @param pv A copy of the new value.
   */
  public void onMassErosionThresholdChanged(ParameterValue pv) {
  }

  /**
   * Called when erosionRate is changed.
   *
   * @param pv A copy of the new value.
   */
  public void onErosionRateChanged(ParameterValue pv) {
  }

  /**
   * Called when massErosionRate is changed.
   *
   * @param pv A copy of the new value.
   */
  public void onMassErosionRateChanged(ParameterValue pv) {
  }

  /**
   * Called when the unit system of the parameters is changed.
   */
  public void onTransportChanged() {
  }

}
