package hms.gui.element.editors;

import hms.model.basin.snow.GriddedEnergyBudget;
import hms.gui.k.editors.SnowAlbedoEditor;

/**
 * The row of a subbasin with the gridded energy budget snow: the snow and albedo parameters it shares with the energy
 * budget, as text, held until the table is applied.
 */
public class GriddedEnergyBudgetEditor extends SnowAlbedoEditor {

  /**
   * @param snow the subbasin's snow method
   */
  public GriddedEnergyBudgetEditor(GriddedEnergyBudget snow) {
    super(snow);
  }
}
