package hms.gui.element.editors;

import hms.model.basin.erosion.LosAngelesDebrisFlow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the Los Angeles debris flow, as text, held until
 * the table is applied.
 */
public class LosAngelesDebrisFlowEditor extends ParameterRow {

  /**
   * @param erosion the subbasin's erosion
   */
  public LosAngelesDebrisFlowEditor(LosAngelesDebrisFlow erosion) {
    super(erosion.getElement());
    bindAll(erosion.getItems());
  }
}
