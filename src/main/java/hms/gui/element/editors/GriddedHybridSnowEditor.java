package hms.gui.element.editors;

import hms.model.basin.snow.GriddedHybridSnow;
import hms.gui.k.editors.SnowAlbedoEditor;

/**
 * The row of a subbasin with the gridded hybrid snow: the snow and albedo parameters it shares with the energy
 * budget, as text, held until the table is applied.
 */
public class GriddedHybridSnowEditor extends SnowAlbedoEditor {

  /**
   * @param snow the subbasin's snow method
   */
  public GriddedHybridSnowEditor(GriddedHybridSnow snow) {
    super(snow);
  }
}
