package hms.gui.element.editors;

import hms.model.basin.canopy.GriddedCanopyElement;
import hms.network.channel.Channel;
import hms.model.basin.identifier.ElementIdentifier;
import hms.sample.Sample;

/**
 * The row of one grid cell of a subbasin with the gridded simple canopy: the values the cell's sample holds for the
 * method's parameters. The method keeps no way to store a cell's values from a table, so the row
 * only shows them.
 */
public class GriddedCanopyEditor extends ParameterRow {

  /** The values of the cell, or null when none are stored. */
  private final Sample sample;

  /**
   * @param canopy the gridded method of the subbasin
   * @param grid the grid of the subbasin's cells, of which the sample names one
   * @param sample the values stored for the cell
   */
  public GriddedCanopyEditor(GriddedCanopyElement canopy, Channel grid, Sample sample) {
    super(canopy.getElement());
    this.sample = sample;
    showSample(canopy.getParameters(), sample);
  }

  /**
   * @return the key of the cell
   */
  @Override
  public ElementIdentifier getModel() {
    return sample != null ? sample.getBasin() : super.getModel();
  }

  /**
   * @return the values of the cell
   */
  @Override
  public Sample getState() {
    return sample != null ? sample : super.getState();
  }
}
