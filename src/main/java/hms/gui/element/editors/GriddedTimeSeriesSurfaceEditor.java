package hms.gui.element.editors;

import hms.model.basin.surface.GriddedDynamicSurface;
import hms.gui.k.editors.DynamicSurfaceEntry;

/**
 * The row of a subbasin with the gridded dynamic surface whose storage is read from a time series in the table of dynamic surfaces: its initial storage and
 * capacity, as text, held until the table is applied.
 */
public class GriddedTimeSeriesSurfaceEditor extends DynamicSurfaceEntry {

  /**
   * @param surface the subbasin's surface
   */
  public GriddedTimeSeriesSurfaceEditor(GriddedDynamicSurface surface) {
    super(surface);
  }
}
