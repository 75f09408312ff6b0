package hms.gui.basin;

import hms.gui.GuiUtils;
import hms.gui.table.BasinTable;
import hms.gui.table.ComboCellRenderer;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.OptionListCellEditor;
import hms.gui.table.ZonalOptionCellEditor;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.Basin;
import hms.model.optimization.ObjectiveType;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table assigning control points to zones. */

public class ZoneControlPointTable extends BasinTable {
  /**
   * Class constructor for zone-to-point table
   *
   * @param sBasin the basin with zones and control points
   * @param errorType the type of error that will be used
   */
  public ZoneControlPointTable(Basin sBasin, ObjectiveType errorType) {
    // The model must be set before initColumns, which reads its columns and casts it in
    // getTableModel.
    setModel(new ZoneControlPointTableModel(sBasin, errorType));
    initColumns();
  }

  private void initColumns() {
    this.getTableHeader().setDefaultRenderer(new HeaderCellRenderer());

    TableColumnModel columnModel = getColumnModel();
    // Column 0 picks zones and column 1 picks control points; both show combo boxes.
    TableColumn zoneNameColumn = columnModel.getColumn(0);
    zoneNameColumn.setCellRenderer(new ComboCellRenderer());
    zoneNameColumn.setCellEditor(new OptionListCellEditor(
            new SelectableComboBox<>(),
            getTableModel()));

    TableColumn controlNamesColumn = columnModel.getColumn(1);
    controlNamesColumn.setCellRenderer(new ComboCellRenderer());
    controlNamesColumn.setCellEditor(new ZonalOptionCellEditor(
            new SelectableComboBox<>(),
            getTableModel()));

    GuiUtils.configureTable(this);

    // Specify the view settings for the table
    configureSelection();
    configureDisplay();
  }

  /**
   * Returns an appropriate cell editor for the location specified by
   * its (row,column) indices.  Handles all the variations of columns
   * that need special treatment.
   *
   * @param row
   * @param column
   *
   * @return the cell editor
   */
  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    // Editors are keyed by model column, so moved view columns still get the right editor.
    int realColumn = this.convertColumnIndexToModel(column);

    // recreate the combo editor of the ZONE column so its options are current
    TableColumn zoneColumn = getColumn(getColumnName(column));
    // The column is found by its header name, which relies on the two column names being distinct.
    if (realColumn == 0) {
      zoneColumn.setCellEditor(new OptionListCellEditor(
              new SelectableComboBox<>(),
              getTableModel()));
    } // likewise for the CONTROL_POINT column
    else if (realColumn == 1) {
      zoneColumn.setCellEditor(new ZonalOptionCellEditor(
              new SelectableComboBox<>(),
              getTableModel()));
    }

    // The superclass then returns the editor just installed on the column.
    return super.getCellEditor(row, column);
  }

  private void configureSelection() {
    setCellSelectionEnabled(true);
    setRowInsertEnabled(false);
    setRowDeleteEnabled(false);
    setRowMovingAllowed(false);
  }

  private void configureDisplay() {
    setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    setStripedRows(true);
    setFont(getFont());
  }

  ZoneControlPointTableModel getTableModel() {
    // Fails with ClassCastException if another model is set on this table.
    return ((ZoneControlPointTableModel) getModel());
  }
}
