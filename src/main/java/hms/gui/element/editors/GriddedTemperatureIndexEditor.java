package hms.gui.element.editors;

import hms.model.basin.snow.GriddedTemperatureIndexElement;

/**
 * The row of a subbasin with the gridded temperature index snow: the parameters it shares with
 * the temperature index snow, as text, held until the table is applied.
 */
public class GriddedTemperatureIndexEditor extends TemperatureIndexEditor {

  /**
   * @param snow the subbasin's snow method
   */
  public GriddedTemperatureIndexEditor(GriddedTemperatureIndexElement snow) {
    super(snow);
  }
}
