package hms.gui.element.editors;

import app.model.basin.loss.LinearDeficitConstant;

/**
 * The row of a subbasin in a global parameter table: the parameters of the linear deficit and constant loss, as text, held until
 * the table is applied.
 */
public class LinearDeficitConstantEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public LinearDeficitConstantEditor(LinearDeficitConstant loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
