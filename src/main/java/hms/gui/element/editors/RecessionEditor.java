package hms.gui.element.editors;

import hms.model.basin.baseflow.RecessionBaseflow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the recession baseflow, as text, held until
 * the table is applied.
 */
public class RecessionEditor extends ParameterRow {

  /**
   * @param baseflow the subbasin's baseflow
   */
  public RecessionEditor(RecessionBaseflow baseflow) {
    super(baseflow.getSubbasin());
    bindAll(baseflow.getParameters());
  }
}
