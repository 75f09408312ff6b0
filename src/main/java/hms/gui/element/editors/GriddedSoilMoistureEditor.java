package hms.gui.element.editors;

import app.model.basin.loss.GriddedSoilMoistureAccount;
import hms.network.channel.Channel;
import hms.model.basin.identifier.ElementIdentifier;
import hms.sample.Sample;

/**
 * The row of one grid cell of a subbasin with the gridded soil moisture accounting loss: the values the cell's sample holds for the
 * method's parameters. The method keeps no way to store a cell's values from a table, so the row
 * only shows them.
 */
public class GriddedSoilMoistureEditor extends ParameterRow {

  /** The values of the cell, or null when none are stored. */
  private final Sample sample;

  /**
   * @param loss the gridded method of the subbasin
   * @param grid the grid of the subbasin's cells, of which the sample names one
   * @param sample the values stored for the cell
   */
  public GriddedSoilMoistureEditor(GriddedSoilMoistureAccount loss, Channel grid, Sample sample) {
    super(loss.getBasin());
    this.sample = sample;
    showSample(loss.getParameters(), sample);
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
