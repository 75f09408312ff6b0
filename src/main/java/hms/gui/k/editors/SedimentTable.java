/*
 * Sets up the columns of a sediment table identified by the reach and fall velocity headers.
 * initColumns applies a highlighting reach renderer, then right-aligned text field editors and
 * renderers for the names from FallVelocityTableModel.defaultColumnNames, then a fall velocity
 * combo box editor. configureColumns does the same work for any FillActions table. Because the
 * default column list holds only the fall velocity header, that column first gets a text field
 * editor, which the combo box then replaces; the right-aligned renderer stays.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.combo.FallVelocityComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class SedimentTable extends FillActions {

    private static final Logger LOGGER = Logger.getLogger(SedimentTable.class.getName());

    /**
     * Header strings are resolved once when the class loads, and they must equal the model's
     * column names for the getColumn lookups to find them.
     */
    private static final String REACH_COLUMN = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

    private static final String FALL_VELOCITY_COLUMN = Messages.getString("BasinSed_FallVelocity_L");

    @Override
    void initColumns() {
        // Order matters: the fall velocity editor must be set after initNumericEditors, or the
        // text field editor would replace the combo box.
        initReachRenderer();
        initNumericEditors();
        initFallVelocityEditor();
    }

    /**
     * Configures the renderers and editors of the sediment columns of the specified table.
     */
    public static void configureColumns(FillActions table) {
        // Reach column renderer
        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setHighlightModified(true);
        // This lookup has no try, so a missing reach column throws out of configureColumns,
        // whereas initReachRenderer logs the same case and continues.
        table.getColumn(REACH_COLUMN).setCellRenderer(reachRenderer);

        // Numeric columns: right-aligned editors and renderers
        String[] numericColumns = FallVelocityTableModel.defaultColumnNames();
        BooleanCellRenderer numericRenderer = new BooleanCellRenderer();
        numericRenderer.setHighlightModified(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        for (String column : numericColumns) {
            TableColumn col = table.getColumn(column);
            ClipboardTextField field = new ClipboardTextField();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            col.setCellEditor(new CellEditorAdapter(field));
            col.setCellRenderer(numericRenderer);
        }

        // Fall velocity column: combo box editor
        table.getColumn(FALL_VELOCITY_COLUMN)
                .setCellEditor(new CellEditorAdapter(new FallVelocityComboBox()));
    }

    private void initFallVelocityEditor() {
        FallVelocityComboBox comboBox = new FallVelocityComboBox();
        getColumn(FALL_VELOCITY_COLUMN)
                .setCellEditor(new CellEditorAdapter(comboBox));
    }

    private void initReachRenderer() {
        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setHighlightModified(true);

        try {
            getColumn(REACH_COLUMN).setCellRenderer(reachRenderer);
        } catch (IllegalArgumentException e) {
            // Logged rather than rethrown, so the numeric and fall velocity setup in initColumns
            // still runs.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    private void initNumericEditors() {
        List<String> columns = List.of(FallVelocityTableModel.defaultColumnNames());
        BooleanCellRenderer cellRenderer = new BooleanCellRenderer();
        cellRenderer.setHighlightModified(true);
        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        columns.forEach(x -> {
            TableColumn column = getColumn(x);
            ClipboardTextField field = new ClipboardTextField();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new CellEditorAdapter(field));
            column.setCellRenderer(cellRenderer);
        });
    }
}
