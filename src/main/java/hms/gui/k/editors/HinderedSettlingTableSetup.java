/*
 * Sets renderers and editors for the hindered-settling table, either on itself through
 * configureColumns or on another FillActions through configureTable. Both give the reach column an
 * editable BooleanCellRenderer, give each model column a right-aligned ClipboardTextField editor
 * with one shared right-aligned renderer, then replace the settling velocity column's editor with
 * a HinderedSettlingComboBox.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.combo.HinderedSettlingComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class HinderedSettlingTableSetup extends FillActions {
    private static final Logger logger = Logger.getLogger(HinderedSettlingTableSetup.class.getName());

    private static final String reachColumn = Messages.get("Global_SedimentMuskingumSdrReach_Reach");
    private static final String settlingVelocityColumn = Messages.get("BasinSed_HinderedSettlingVelocity_L");

    @Override
    void configureColumns() {
        setupReachRenderer();
        setupRowRenderers();
        // Must run after setupRowRenderers; otherwise the text-field editor set there would
        // overwrite the combo box on the same column.
        setupEditor();
    }

    public static void configureTable(FillActions table) {
        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setEditable(true);
        table.getColumn(reachColumn).setCellRenderer(reachRenderer);

        // Unlike setupReachRenderer, nothing here catches a failed column lookup, so it propagates
        // to the caller.
        String[] columns = HinderedSettlingTableModel.columnNames();
        BooleanCellRenderer valueRenderer = new BooleanCellRenderer();
        valueRenderer.setEditable(true);
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        for (String s : columns) {
            TableColumn column = table.getColumn(s);
            ClipboardTextField field = new ClipboardTextField();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new CellEditorAdapter(field));
            column.setCellRenderer(valueRenderer);
        }
        // This header comes from the same message key as the model's method column, so this
        // replaces the text-field editor just set on that column.
        table.getColumn(settlingVelocityColumn).setCellEditor(new CellEditorAdapter(new HinderedSettlingComboBox()));
    }

    private void setupEditor() {
        HinderedSettlingComboBox comboBox = new HinderedSettlingComboBox();
        getColumn(settlingVelocityColumn).setCellEditor(new CellEditorAdapter(comboBox));
    }

    private void setupReachRenderer() {
        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setEditable(true);
        // A failed reach column lookup is logged and skipped, so the remaining columns still get
        // configured.
        try {
            getColumn(reachColumn).setCellRenderer(reachRenderer);
        } catch (IllegalArgumentException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    private void setupRowRenderers() {
        List<String> list = List.of(HinderedSettlingTableModel.columnNames());
        // One renderer instance is shared by every model column.
        BooleanCellRenderer valueRenderer = new BooleanCellRenderer();
        valueRenderer.setEditable(true);
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        list.forEach(s -> {
            TableColumn column = getColumn(s);
            ClipboardTextField field = new ClipboardTextField();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new CellEditorAdapter(field));
            column.setCellRenderer(valueRenderer);
        });
    }
}
