package hms.gui.element.editors;

import hms.model.basin.loss.SmithParlangeLoss;

/**
 * The row of a subbasin in a global parameter table: the parameters of the Smith Parlange loss, as text, held until
 * the table is applied.
 */
public class SmithParlangeEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public SmithParlangeEditor(SmithParlangeLoss loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
