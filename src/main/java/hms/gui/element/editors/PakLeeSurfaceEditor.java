package hms.gui.element.editors;

import hms.model.basin.surface.DynamicSurfaceModel;
import hms.gui.k.editors.DynamicSurfaceEntry;

/**
 * The row of a subbasin with the dynamic surface of the Pak and Lee model in the table of dynamic surfaces: its initial storage and
 * capacity, as text, held until the table is applied.
 */
public class PakLeeSurfaceEditor extends DynamicSurfaceEntry {

  /**
   * @param surface the subbasin's surface
   */
  public PakLeeSurfaceEditor(DynamicSurfaceModel surface) {
    super(surface);
  }
}
