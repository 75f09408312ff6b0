package hms.gui.element.editors;

import hms.gui.k.editors.CanopyRow;
import hms.model.basin.canopy.DynamicCanopyElement;

/**
 * The row of a subbasin with the dynamic canopy in the table of canopies: its storage, where its
 * capacity comes from and whether evaporation runs during precipitation, held until the table is
 * applied.
 */
public class DynamicCanopyEditor extends CanopyRow {

  /**
   * @param canopy the subbasin's canopy
   */
  public DynamicCanopyEditor(DynamicCanopyElement canopy) {
    super(canopy);
  }
}
