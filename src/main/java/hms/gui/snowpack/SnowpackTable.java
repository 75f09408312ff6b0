package hms.gui.snowpack;

import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.HeaderCellRenderer;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Snow Pack editor table. Defines a table model and wires event listeners to
 * the table.
 */
@SuppressWarnings("serial")
class SnowpackTable extends BasinTable {

    /**
     * Constructor.
     */
    SnowpackTable(int unitSystem) {
        super();

        // Initialize the model.
        SnowpackTableModel model = new SnowpackTableModel(unitSystem);
        // The model has to be set before the columns are configured, because the columns below are
        // looked up by the model's header names.
        setModel(model);

        // Initialize the selection model.
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Turn on column selection and use custom select all command.
        setColumnSelection(true);

        // Turn off row selection.
        setRowSelection(false);

        // Get the table to fill all of the vertical space available to it.
        setFillVerticalSpace(true);

        // Initialize the row header.
        initRowHeader(0);

        // Establish the header cell renderer and editors.
        TableCellEditor editor;
        TableColumn column;

        getTableHeader().setDefaultRenderer(new HeaderCellRenderer());

        // A single renderer instance is shared by all three columns.
        BooleanCellRenderer bcr = new BooleanCellRenderer();
        bcr.setHighlightModified(true);
        bcr.setHorizontalAlignment(SwingConstants.RIGHT);

        column = getColumn(getColumnName(0));
        ClipboardTextField f1 = new ClipboardTextField();
        f1.setHorizontalAlignment(SwingConstants.RIGHT);
        editor = new CellEditorAdapter(f1);
        column.setCellEditor(editor);
        column.setCellRenderer(bcr);

        column = getColumn(getColumnName(1));
        ClipboardTextField f2 = new ClipboardTextField();
        f2.setHorizontalAlignment(SwingConstants.RIGHT);
        editor = new CellEditorAdapter(f2);
        column.setCellEditor(editor);
        column.setCellRenderer(bcr);

        column = getColumn(getColumnName(2));
        ClipboardTextField f3 = new ClipboardTextField();
        f3.setHorizontalAlignment(SwingConstants.RIGHT);
        editor = new CellEditorAdapter(f3);
        column.setCellEditor(editor);
        column.setCellRenderer(bcr);

        // Resize all columns proportionally.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    SnowpackTableModel getSnowpackModel() {
        return (SnowpackTableModel) getModel();
    }

    /**
     * Invoked by the cell editor when an insert or delete row context menu item
     * is selected.
     *
     * @param e the Action object.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Get the table model.
        SnowpackTableModel model = (SnowpackTableModel) getModel();

        // Get the selected rows.
        int[] rows = getSelectedRows();

        // With no rows selected, neither insert nor delete has anything to act on.
        int n = rows.length;
        if (n == 0) {
            return;
        }

        // Determine what was selected & process related request.
        String command = e.getActionCommand();
        switch (command) {
            case "insert_row":
                for (int row : rows) {
                    // Row 0 always stays first, because an insert at index 0 is moved to index 1.
                    // Indices are not adjusted after each insert, so selecting rows 2 and 3 adds
                    // two blank rows before the original row 2.
                    model.insertRow(Math.max(1, row));
                }
                break;
            case "delete_row":
                // The bounds come from the row count taken before any removal.
                int lastRow = model.getRowCount() - 1;
                int firstRow = rows[0];
                // The selection is a single interval, so removing at its first index n times
                // removes the whole interval. For example, with rows 2 to 4 selected, three
                // removals at index 2 delete them all.
                while (n-- > 0) {
                    if (firstRow > 0 && firstRow < lastRow) {
                        model.removeRow(firstRow);
                    }
                }
                break;
            default:
                super.actionPerformed(e);
                break;
        }
    }

}
