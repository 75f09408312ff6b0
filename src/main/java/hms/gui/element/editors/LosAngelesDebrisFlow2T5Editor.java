package hms.gui.element.editors;

import hms.model.basin.erosion.LosAngelesDebrisFlow2T5;

/**
 * The row of a subbasin in a global parameter table: the parameters of the Los Angeles debris flow of the 2 to 5 year storms, as text, held until
 * the table is applied.
 */
public class LosAngelesDebrisFlow2T5Editor extends ParameterRow {

  /**
   * @param erosion the subbasin's erosion
   */
  public LosAngelesDebrisFlow2T5Editor(LosAngelesDebrisFlow2T5 erosion) {
    super(erosion.getElement());
    bindAll(erosion.getItems());
  }
}
