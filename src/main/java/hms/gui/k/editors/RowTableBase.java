package hms.gui.k.editors;

import hms.model.basin.Subbasin;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of subbasins that reads its columns and rows together in
 * {@code loadRows}.
 */
public abstract class RowTableBase extends RowMappedTableModel {

  /**
   * @param context the subbasins of one method
   */
  RowTableBase(BasinTypeContext context) {
    super(context);
  }

  @Override
  void populate() {
    loadRows();
  }

  /**
   * Sets the columns and reads the rows.
   */
  public abstract void loadRows();

  /**
   * Follows a subbasin, so it gets a row when it takes up the table's method.
   *
   * @param subbasin the subbasin
   */
  void addRow(Subbasin subbasin) {
    watchElement(subbasin);
  }

  @Override
  public boolean isCellChanged(int row, int column) {
    return isColumnFlagged(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied
   */
  public boolean isColumnFlagged(int row, int column) {
    return super.isCellChanged(row, column);
  }

  @Override
  public List<String> getParameterNames() {
    return getHiddenColumns();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getHiddenColumns() {
    return Collections.emptyList();
  }
}
