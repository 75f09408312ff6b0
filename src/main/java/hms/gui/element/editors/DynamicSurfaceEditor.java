package hms.gui.element.editors;

import hms.model.basin.surface.DynamicSurfaceModel;
import hms.gui.k.editors.DynamicSurfaceEntry;

/**
 * The row of a subbasin with the dynamic surface in the table of dynamic surfaces: its initial storage and
 * capacity, as text, held until the table is applied.
 */
public class DynamicSurfaceEditor extends DynamicSurfaceEntry {

  /**
   * @param surface the subbasin's surface
   */
  public DynamicSurfaceEditor(DynamicSurfaceModel surface) {
    super(surface);
  }
}
