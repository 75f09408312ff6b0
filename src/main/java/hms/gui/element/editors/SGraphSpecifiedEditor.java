package hms.gui.element.editors;

import hms.model.basin.transform.SGraphTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the S-graph transform with a specified lag, as text, held until
 * the table is applied.
 */
public class SGraphSpecifiedEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public SGraphSpecifiedEditor(SGraphTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
