package hms.gui.k.editors;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of subbasin parameters whose columns depend on the unit system: a table
 * sets its columns in {@code refreshColumns} and then lets this read the rows.
 */
public abstract class ParameterTableModel extends RowMappedTableModel {

  /**
   * @param context the subbasins of one method
   */
  ParameterTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  void populate() {
    refreshColumns();
  }

  /**
   * Reads the rows; a table sets its columns first and then calls this.
   */
  public void refreshColumns() {
    super.populate();
  }

  @Override
  public boolean isCellChanged(int row, int column) {
    return isCellSet(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied
   */
  public boolean isCellSet(int row, int column) {
    return super.isCellChanged(row, column);
  }

  @Override
  public List<String> getParameterNames() {
    return getSummaryLabels();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getSummaryLabels() {
    return Collections.emptyList();
  }
}
