package hms.gui.element.editors;

import hms.model.basin.baseflow.BoundedRecessionBaseflow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the bounded recession baseflow, as text, held until
 * the table is applied.
 */
public class BoundedRecessionEditor extends ParameterRow {

  /**
   * @param baseflow the subbasin's baseflow
   */
  public BoundedRecessionEditor(BoundedRecessionBaseflow baseflow) {
    super(baseflow.getSubbasin());
    bindAll(baseflow.getParameters());
  }
}
