package hms.gui.element.editors;

import app.model.basin.loss.SoilMoistureAccount;

/**
 * The row of a subbasin in a global parameter table: the parameters of the soil moisture accounting loss, as text, held until
 * the table is applied.
 */
public class SoilMoistureAccountEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public SoilMoistureAccountEditor(SoilMoistureAccount loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
