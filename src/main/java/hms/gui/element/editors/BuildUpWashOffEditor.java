package hms.gui.element.editors;

import hms.model.basin.erosion.BuildUpWashOffModel;

/**
 * The row of a subbasin in a global parameter table: the parameters of the build-up and wash-off erosion, as text, held until
 * the table is applied.
 */
public class BuildUpWashOffEditor extends ParameterRow {

  /**
   * @param erosion the subbasin's erosion
   */
  public BuildUpWashOffEditor(BuildUpWashOffModel erosion) {
    super(erosion.getElement());
    bindAll(erosion.getItems());
  }
}
