package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.EmergencyDebrisFlowListener;
import hms.model.basin.erosion.ErosionModel;

/**
 * Mirrors model parameter changes into the row as text. Renames and removals of the gradation
 * curve are handled by SubbasinTableListener instead.
 */
class SubbasinBasinListener extends EmergencyDebrisFlowListener {

  final ErosionSubbasinRow owner;

  SubbasinBasinListener(ErosionSubbasinRow owner, ErosionModel subbasinModel) {
    // Assigned before super(...) so any overridden callback reached from the superclass
    // constructor sees a non-null owner.
    this.owner = owner;
    super(subbasinModel);
  }

  /**
   * @param param the ParameterValue instance containing the information for flow rate threshold
   */
  @Override
  public void flowRateThresholdChanged(ParameterValue param) {
    // Goes through the setter so the row's property listeners get the change.
    owner.setFlowRateThreshold(param.toString());
  }

  /**
   * @param param the ParameterValue instance containing the information for watershed relief
   */
  @Override
  public void watershedReliefChanged(ParameterValue param) {
    owner.setWatershedRelief(param.toString());
  }

  /**
   * @param param the ParameterValue instance containing the information for total burn area
   */
  @Override
  public void totalBurnAreaChanged(ParameterValue param) {
    owner.setTotalBurnArea(param.toString());
  }

  /**
   * @param param the ParameterValue instance containing the information for concentration exponent
   */
  @Override
  public void concentrationExponentChanged(ParameterValue param) {
    owner.setConcentrationExponent(param.toString());
  }
}
