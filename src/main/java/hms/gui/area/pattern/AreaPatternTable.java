/*
 * Shows an editable grid over an AreaPatternTableModel built from a HypotheticalStorm, with area
 * text in column 0 and pattern name in column 1. The constructor installs the model before setting
 * up columns, because the column setup looks up the columns the model defines. Insert, delete and
 * append commands from the row actions enabled in configureSelection are mapped to model calls on
 * the selected rows. Every other command goes to the superclass. getPatterns and dispose forward
 * to the model.
 */
package hms.gui.area.pattern;

import hms.gui.combo.FunctionSelector;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.HeaderCellRenderer;
import hms.model.data.grid.DataType;
import hms.model.met.depthArea.AreaPattern;
import hms.model.met.depthArea.HypotheticalStorm;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Editable table of area-dependent precipitation patterns with insert,
 * delete and append row actions.
 */
class AreaPatternTable extends BasinTable {

    private AreaPatternTable(HypotheticalStorm storm) {
        setModel(AreaPatternTableModel.create(storm));

        initHeader();

        configureSelection();
        configureResize();
    }

    static AreaPatternTable create(HypotheticalStorm storm) {
        return new AreaPatternTable(storm);
    }

    private void initHeader() {
        getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
        initColumns();
    }

    private void initColumns() {
        initPatternColumn();
        initAreaColumn();
    }

    private void initPatternColumn() {
        // Column 0 holds the area text in the model; it gets a leading-aligned, highlighted
        // renderer and a plain text field editor.
        TableColumn column = getColumnModel().getColumn(0);

        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        renderer.setHighlighted(true);
        column.setCellRenderer(renderer);

        ClipboardTextField cell = new ClipboardTextField();
        column.setCellEditor(new CellEditorAdapter(cell));
    }

    private void initAreaColumn() {
        TableColumn column = getColumnModel().getColumn(1);

        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.TRAILING);
        column.setCellRenderer(renderer);

        // Column 1, the pattern name, is edited through a FunctionSelector for
        // DataType.PERCENT_TABLE; the model stores the editor's value as text via toString.
        FunctionSelector cell = new FunctionSelector(DataType.PERCENT_TABLE);
        column.setCellEditor(new CellEditorAdapter(cell));
    }

    private void configureSelection() {
        setCellSelectionEnabled(true);
        setRowInsertEnabled(true);
        setRowDeleteEnabled(true);
        setRowAppendEnabled(true);
    }

    private void configureResize() {
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Handles row-management actions (insert / delete / append); defers to
     * the superclass for the rest.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Read once before dispatch; with no selection the array is empty and the three row
        // actions do nothing.
        int[] rows = getSelectedRows();

        switch (e.getActionCommand()) {
            case "insert_row" -> insertRows(rows);
            case "delete_row" -> deleteRows(rows);
            case "append_row" -> appendRows(rows);
            default -> super.actionPerformed(e);
        }
    }

    private void insertRows(int[] rows) {
        // Each selected index gets one blank entry inserted at it, in the order the indices
        // arrive, using each index as it was read before any insertion.
        for (int row : rows) {
            tableModel().insertRow(row);
        }
    }

    private void deleteRows(int[] rows) {
        // Rows are removed from the last selected index backwards, so a removal never shifts
        // a selected row that is still to be removed.
        for (int i = rows.length - 1; i >= 0; i--) {
            tableModel().deleteRow(rows[i]);
        }
    }

    private void appendRows(int[] rows) {
        // Every appended row goes to the row count taken before the loop. For example, two
        // selected rows on a four-row table add blanks at indices 4 and 5, after the existing
        // trailing blank.
        int rowCount = tableModel().getRowCount();
        Arrays.stream(rows).forEach(row -> tableModel().insertRow(rowCount));
    }

    AreaPatternTableModel tableModel() {
        // The cast holds because the constructor installs an AreaPatternTableModel; replacing the
        // model with another type would make this throw ClassCastException.
        return (AreaPatternTableModel) getModel();
    }

    /**
     * Lets the table's entries go, so they stop telling the model of their changes.
     */
    void dispose() {
        tableModel().dispose();
    }

    List<AreaPattern> getPatterns() {
        return tableModel().getPatterns();
    }
}
