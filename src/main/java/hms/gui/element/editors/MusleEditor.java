package hms.gui.element.editors;

import hms.model.basin.erosion.MusleErosionModel;

/**
 * The row of a subbasin in a global parameter table: the parameters of the MUSLE erosion, as text, held until
 * the table is applied.
 */
public class MusleEditor extends ParameterRow {

  /**
   * @param erosion the subbasin's erosion
   */
  public MusleEditor(MusleErosionModel erosion) {
    super(erosion.getElement());
    erosion.getParameterValues().forEach((key, value) ->
        bind(key, value::toString, text -> erosion.setParameterText(key, text)));
  }
}
