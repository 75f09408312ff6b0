package hms.gui.element.editors;

import hms.model.basin.erosion.MsdpmDebrisFlow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the multi-sequence debris prediction model, as text, held until
 * the table is applied.
 */
public class MsdpmEditor extends ParameterRow {

  /**
   * @param erosion the subbasin's erosion
   */
  public MsdpmEditor(MsdpmDebrisFlow erosion) {
    super(erosion.getElement());
    bindAll(erosion.getItems());
  }
}
