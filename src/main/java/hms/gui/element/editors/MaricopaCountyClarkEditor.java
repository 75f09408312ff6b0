package hms.gui.element.editors;

import hms.model.basin.transform.ClarkTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the Clark transform with Maricopa County parameters, as text, held until
 * the table is applied.
 */
public class MaricopaCountyClarkEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public MaricopaCountyClarkEditor(ClarkTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
