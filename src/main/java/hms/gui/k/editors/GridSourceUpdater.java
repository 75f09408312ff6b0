package hms.gui.k.editors;

import app.model.basin.loss.ParameterWriter;
import hms.model.basin.SourceType;
import hms.model.basin.loss.GriddedGreenAmptLoss;

/**
 * Shows the cells of a gridded Green and Ampt table again when the loss changes where one of its
 * parameters comes from.
 */
class GridSourceUpdater extends ParameterWriter {

  private final RowMappedTableModel table;

  /**
   * @param table the table of the loss's cells
   * @param loss the loss that is followed
   * @param source the loss whose grids are read; the same loss
   */
  GridSourceUpdater(RowMappedTableModel table, GriddedGreenAmptLoss loss, GriddedGreenAmptLoss source) {
    super(loss);
    this.table = table;
  }

  @Override
  public void onFieldRecord(SourceType source) {
    table.fireTableDataChanged();
  }

  @Override
  public void onDataRecord(SourceType source) {
    table.fireTableDataChanged();
  }

  @Override
  public void onBindRecord(SourceType source) {
    table.fireTableDataChanged();
  }
}
