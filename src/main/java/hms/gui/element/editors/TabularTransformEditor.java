package hms.gui.element.editors;

import hms.model.basin.transform.TabularTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the transform by a user-specified unit hydrograph, as text, held until
 * the table is applied.
 */
public class TabularTransformEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public TabularTransformEditor(TabularTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
