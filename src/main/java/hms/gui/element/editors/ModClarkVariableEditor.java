package hms.gui.element.editors;

import hms.model.basin.transform.ModClarkTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the ModClark transform with variable parameters, as text, held until
 * the table is applied.
 */
public class ModClarkVariableEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public ModClarkVariableEditor(ModClarkTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
