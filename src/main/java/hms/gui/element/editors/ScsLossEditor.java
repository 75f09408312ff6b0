package hms.gui.element.editors;

import app.model.basin.loss.ScsMethod;

/**
 * The row of a subbasin in a global parameter table: the parameters of the SCS curve number loss, as text, held until
 * the table is applied.
 */
public class ScsLossEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public ScsLossEditor(ScsMethod loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
