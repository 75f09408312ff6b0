package hms.gui.element.editors;

import hms.model.basin.baseflow.NonlinearBoussinesqBaseflow;

/**
 * The row of a subbasin in a global parameter table: the parameters of the nonlinear Boussinesq baseflow, as text, held until
 * the table is applied.
 */
public class NonlinearBoussinesqEditor extends ParameterRow {

  /**
   * @param baseflow the subbasin's baseflow
   */
  public NonlinearBoussinesqEditor(NonlinearBoussinesqBaseflow baseflow) {
    super(baseflow.getSubbasin());
    bindAll(baseflow.getParameters());
  }
}
