/*
 * Applies cell renderers and editors to the reach, Krone and sediment columns of a FillActions
 * table. The Krone column titles depend on the unit system: 1 selects the English names and any
 * other value the SI names. The instance setUp and the static applyRenderers, which ReachTable
 * calls, do the same work.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.combo.TextCellEditor;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

class SedimentColumnSetup extends FillActions {

    private static final Logger LOGGER =
        Logger.getLogger(SedimentColumnSetup.class.getName());

    private static final String REACH_COLUMN =
        Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

    private static final String SEDIMENT_COLUMN =
        Messages.getString("BasinSed_Cohesive_L");

    @Override
    void setUp() {
        setReachRenderer();
        setSubbasinEditors();
        setSedimentEditor();
    }

    public static void applyRenderers(FillActions fillActions) {
        // This renderer is for the reach column; the Krone columns get a separate renderer aligned
        // right.
        BooleanCellRenderer booleanRenderer = new BooleanCellRenderer();
        booleanRenderer.setHighlightNonEditable(true);
        fillActions.getColumn(REACH_COLUMN).setCellRenderer(booleanRenderer);

        String[] columnNames = fillActions.context.getUnitSystem() == 1
                               ? KroneTableModel.englishColumnNames()
                               : KroneTableModel.siColumnNames();

        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setHighlightNonEditable(true);
        reachRenderer.setHorizontalAlignment(JLabel.RIGHT);

        // All Krone columns share one renderer, but each column gets its own text field editor.
        for (String columnName : columnNames) {
            TableColumn column = fillActions.getColumn(columnName);
            ClipboardTextField editor = new ClipboardTextField();
            editor.setHorizontalAlignment(JLabel.RIGHT);
            column.setCellEditor(new CellEditorAdapter(editor));
            column.setCellRenderer(reachRenderer);
        }

        fillActions.getColumn(SEDIMENT_COLUMN)
                   .setCellEditor(new CellEditorAdapter(new TextCellEditor()));
    }

    private void setSedimentEditor() {
        TextCellEditor textCellEditor = new TextCellEditor();
        getColumn(SEDIMENT_COLUMN)
            .setCellEditor(new CellEditorAdapter(textCellEditor));
    }

    private void setReachRenderer() {
        BooleanCellRenderer booleanRenderer = new BooleanCellRenderer();
        booleanRenderer.setHighlightNonEditable(true);
        // An IllegalArgumentException from the reach column lookup is logged as SEVERE, and setup
        // goes on with the other columns.
        try {
            getColumn(REACH_COLUMN).setCellRenderer(booleanRenderer);
        } catch (IllegalArgumentException i) {
            LOGGER.log(Level.SEVERE, i, i::getMessage);
        }
    }

    private void setSubbasinEditors() {
        // Same choice as in applyRenderers: unit system 1 picks the English titles.
        List<String> columnNames =
            Arrays.asList(context.getUnitSystem() == 1 ? KroneTableModel.englishColumnNames()
                                                       : KroneTableModel.siColumnNames());

        BooleanCellRenderer cellRenderer = new BooleanCellRenderer();
        cellRenderer.setHighlightNonEditable(true);
        cellRenderer.setHorizontalAlignment(JLabel.RIGHT);
        columnNames.forEach(name -> {
            TableColumn column = getColumn(name);
            ClipboardTextField editor = new ClipboardTextField();
            editor.setHorizontalAlignment(JLabel.RIGHT);
            column.setCellEditor(new CellEditorAdapter(editor));
            column.setCellRenderer(cellRenderer);
        });
    }

}
