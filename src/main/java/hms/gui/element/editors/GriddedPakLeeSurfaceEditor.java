package hms.gui.element.editors;

import hms.model.basin.surface.GriddedDynamicSurface;
import hms.gui.k.editors.DynamicSurfaceEntry;

/**
 * The row of a subbasin with the gridded dynamic surface of the Pak and Lee model in the table of dynamic surfaces: its initial storage and
 * capacity, as text, held until the table is applied.
 */
public class GriddedPakLeeSurfaceEditor extends DynamicSurfaceEntry {

  /**
   * @param surface the subbasin's surface
   */
  public GriddedPakLeeSurfaceEditor(GriddedDynamicSurface surface) {
    super(surface);
  }
}
