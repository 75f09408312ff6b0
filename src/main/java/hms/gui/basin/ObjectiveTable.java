package hms.gui.basin;

import hms.Messages;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.BasinTable;
import hms.gui.table.HeaderCellRenderer;
import hms.model.optimization.ObjectiveType;
import hms.model.objective.SearchMode;
import hms.model.objective.ObjectiveTarget;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

/**
 * Table of {@link ObjectiveTarget} rows backed by an {@link ObjectiveTableModel}. Row deletion is
 * blocked when the table contains only a single blank row.
 */
class ObjectiveTable extends BasinTable {

  private static final Logger logger = Logger.getLogger(ObjectiveTable.class.getName());
  private static final String noneLabel = Messages.getString("OptimizationObjective_Location_None");
  private final JComboBox<String> locationCombo;
  private int selectedRow;

  ObjectiveTable(List<ObjectiveTarget> objectiveTargets) {
    super(new int[] {1, 3});
    this.locationCombo = new JComboBox<>();
    var model = new ObjectiveTableModel(objectiveTargets);
    setModel(model);
    setInsertRowsAllowed(true);
    setSortingAllowed(false);
    setDeleteRowsAllowed(true);
    setSelectionPolicy(ListSelectionModel.SINGLE_SELECTION);
    // Standard JTable client property: editing is ended when focus leaves the table.
    putClientProperty("terminateEditOnFocusLost", true);
    setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
    List<String> columnNames = new ArrayList<>(Arrays.asList(model.getColumnNames()));
    var cellRenderer = new BooleanCellRenderer();
    cellRenderer.setCentered(true);
    // Gives every column a text editor and a centered renderer. A column name that getColumn
    // cannot find throws IllegalArgumentException; it is logged and that column is skipped.
    columnNames.forEach(colName -> {
      try {
        var tableColumn = getColumn(colName);
        tableColumn.setCellEditor(new CellEditorAdapter(new ClipboardTextField()));
        tableColumn.setCellRenderer(cellRenderer);
      } catch (IllegalArgumentException exception) {
        logger.log(Level.SEVERE, exception, exception::getMessage);
      }
    });
  }

  /**
   * Initializes the {@link JComboBox} that the first table column uses to edit location values,
   * placing the none option first. A listener on the combo box removes the edited row when the none
   * option is chosen and returns its location to the choices; otherwise it removes an already used
   * location from the choices depending on the objective type and the search type.
   *
   * @param basins names of the locations offered in the combo box
   */
  void setLocations(List<String> basins) {
    var options = new ArrayList<>(basins);
    // The none label is always at index 0 of the choices.
    options.addFirst(noneLabel);
    locationCombo.setModel(new DefaultComboBoxModel<>(options.toArray(String[]::new)));
    // Each call adds another listener to the same combo.
    locationCombo.addActionListener(event -> {
      var selectedLoc = String.valueOf(locationCombo.getSelectedItem());
      var tableModelLocations = getObjectiveModel().getRows();
      if (selectedLoc.equals(noneLabel)) {
        // selectedRow comes from getCellEditor. If it falls outside the current rows, choosing
        // none does nothing.
        if (selectedRow < 0 || selectedRow >= tableModelLocations.size()) {
          return;
        }
        var originalLocation = tableModelLocations.get(selectedRow).getName();
        // Removing the row gives its location back to the choices, appended at the end of the
        // list.
        getObjectiveModel().removeRow(selectedRow);
        locationCombo.addItem(originalLocation);
      }
      // Keep the selected location among the choices when the objective type is missing or
      // multi-period and the search is not sequential.
      else {
        var objectiveType = getObjectiveModel().getDataSource();
        if ((objectiveType == null || objectiveType.isStatistic())
            && getObjectiveModel().getSearchType() != SearchMode.SEQUENTIAL_SEARCHES) {
          return;
        }
        // A location already used by a row is removed from the choices, so it cannot be chosen
        // twice.
        if (tableModelLocations.stream()
            .anyMatch(location -> location.getName().equals(selectedLoc))) {
          locationCombo.removeItem(selectedLoc);
        }
      }
    });
  }

  /**
   * Replaces the {@link JComboBox} choices with the given location names, placing the none option
   * first.
   *
   * @param choices A {@link List} of {@link String} location names.
   */
  void setLocationChoices(final List<String> choices) {
    var options = new ArrayList<>(choices);
    options.addFirst(noneLabel);
    locationCombo.setModel(new DefaultComboBoxModel<>(options.toArray(String[]::new)));
  }

  /**
   * Installs a fresh editor on every call, with the shared location combo for model column 0. It
   * also records the row for the combo listener.
   */
  @Override
  public TableCellEditor getCellEditor(int row, int viewColumn) {
    var column = convertColumnIndexToModel(viewColumn);
    var tableColumn = getColumn(getColumnName(viewColumn));
    if (column == 0) {
      tableColumn.setCellEditor(new CellEditorAdapter(locationCombo));
    } else {
      tableColumn.setCellEditor(new CellEditorAdapter(new ClipboardTextField()));
    }
    var cellRenderer = new BooleanCellRenderer();
    cellRenderer.setCentered(true);
    tableColumn.setCellRenderer(cellRenderer);
    selectedRow = row;
    return super.getCellEditor(row, viewColumn);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // With an empty selection the insert and delete actions change nothing.
    var rows = getSelectedRows();
    var start = rows.length > 0 ? rows[0] : -1;
    var actionCommand = event.getActionCommand();
    if (actionCommand.equals("insert_row")) {
      for (var row : rows) {
        getObjectiveModel().insertRow(row);
      }
    } else if (actionCommand.equals("delete_row")) {
      // Always removes index start, because each removal shifts the following rows up. For
      // example, rows 2 to 4 are deleted by removing index 2 three times. Deletion stops when only
      // a single blank row is left.
      for (var row : rows) {
        var objectiveTargets = getObjectiveModel().getRows();
        if (objectiveTargets.size() == 1 && objectiveTargets.get(start).isBlank()) {
          return;
        }
        getObjectiveModel().removeRow(start);
      }
    } else {
      super.actionPerformed(event);
    }
  }

  ObjectiveTableModel getObjectiveModel() {
    return (ObjectiveTableModel) getModel();
  }

  /**
   * Ending an edit refreshes the table model.
   */
  @Override
  public void stopEditing() {
    getObjectiveModel().refresh();
  }

}
