package hms.gui.element.editors;

import hms.model.basin.transform.ClarkTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the Clark transform with specified parameters, as text, held until
 * the table is applied.
 */
public class SpecifiedClarkEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public SpecifiedClarkEditor(ClarkTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
