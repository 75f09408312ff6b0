package hms.gui.element.editors;

import hms.model.basin.snyder.SnyderTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the standard Snyder transform, as text, held until
 * the table is applied.
 */
public class SnyderStandardEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public SnyderStandardEditor(SnyderTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
