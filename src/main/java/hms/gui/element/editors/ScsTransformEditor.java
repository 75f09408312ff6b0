package hms.gui.element.editors;

import hms.model.basin.transform.ScsTransform;

/**
 * The row of a subbasin in a global parameter table: the parameters of the SCS unit hydrograph transform, as text, held until
 * the table is applied.
 */
public class ScsTransformEditor extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public ScsTransformEditor(ScsTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }
}
