package hms.gui.element.editors;

import hms.model.basin.baseflow.MonthlyConstantBaseflow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the monthly constant baseflow, as text, held until
 * the table is applied.
 */
public class MonthlyConstantEditor extends ParameterRow {

  /**
   * @param baseflow the subbasin's baseflow
   */
  public MonthlyConstantEditor(MonthlyConstantBaseflow baseflow) {
    super(baseflow.getSubbasin());
    bindAll(baseflow.getParameters());
  }
}
