package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.BurnDateListener;
import hms.model.basin.erosion.UsgsLongTermDebrisFlow;
import hms.util.DateTimes;

import java.time.LocalDate;

/**
 * Mirrors model changes, burn date included, into the row.
 */
class ErosionLtBasinListener extends BurnDateListener {

  final ErosionLtRow owner;

  ErosionLtBasinListener(ErosionLtRow owner, UsgsLongTermDebrisFlow subbasinModel) {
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
   * @param date the date
   */
  @Override
  public void burnDateChanged(LocalDate date) {
    // Formatted here and parsed again in setBurnDate, so a date equal to the current one fires no
    // event.
    owner.setBurnDate(DateTimes.formatLocalDate(date));
  }

  /**
   * @param param the ParameterValue instance containing the information for concentration exponent
   */
  @Override
  public void concentrationExponentChanged(ParameterValue param) {
    owner.setConcentrationExponent(param.toString());
  }
}
