package hms.gui.element.editors;

import app.model.basin.loss.GriddedDeficitConstantMethod;

/**
 * The row of a subbasin in a global parameter table: the parameters of the gridded deficit and constant loss, by its subbasin-wide parameters, as text, held until
 * the table is applied.
 */
public class GriddedDeficitConstantEntity extends ParameterRow {

  /**
   * @param loss the subbasin's loss method
   */
  public GriddedDeficitConstantEntity(GriddedDeficitConstantMethod loss) {
    super(loss.getBasin());
    bindLoss(loss);
  }
}
