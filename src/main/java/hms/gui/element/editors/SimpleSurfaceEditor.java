package hms.gui.element.editors;

import hms.model.basin.surface.SimpleSurfaceElement;

/**
 * The row of a subbasin in a global parameter table: the parameters of the simple surface, as text, held until
 * the table is applied.
 */
public class SimpleSurfaceEditor extends ParameterRow {

  /**
   * @param surface the subbasin's surface
   */
  public SimpleSurfaceEditor(SimpleSurfaceElement surface) {
    super(surface.getElement());
    bindAll(surface.getParameters());
  }
}
