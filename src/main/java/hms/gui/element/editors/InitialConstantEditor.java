package hms.gui.element.editors;

import hms.model.basin.loss.ConstantRateModel;

/**
 * The row of a subbasin in a global parameter table: the parameters of the initial and constant loss, as text, held until
 * the table is applied.
 */
public class InitialConstantEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public InitialConstantEditor(ConstantRateModel loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
