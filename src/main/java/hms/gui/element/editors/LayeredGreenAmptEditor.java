package hms.gui.element.editors;

import app.model.basin.loss.LayeredGreenAmptMethod;

/**
 * The row of a subbasin in a global parameter table: the parameters of the layered Green and Ampt loss, as text, held until
 * the table is applied.
 */
public class LayeredGreenAmptEditor extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public LayeredGreenAmptEditor(LayeredGreenAmptMethod loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
