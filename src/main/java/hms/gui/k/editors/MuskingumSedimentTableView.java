/*
 * Sets up the columns of the Muskingum sediment grid. The reach column gets a highlighting
 * renderer, then every column named by MuskingumSedimentTableModel gets a right-aligned text
 * editor and a shared right-aligned renderer, and GuiUtils applies the general table settings
 * last. configureColumns performs the same renderer and editor setup for any FillActions table
 * from outside this class.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class MuskingumSedimentTableView extends FillActions {

    private static final Logger logger = Logger.getLogger(MuskingumSedimentTableView.class.getName());
    /**
     * Must equal the model's reach header, since columns are looked up by header text.
     */
    private static final String reachColumnName = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

    @Override
    void setupColumns() {
        // The editor loop also covers the reach column, so the renderer from configureReachColumn
        // is replaced by the right-aligned one. The model keeps column 0 read-only, so its text
        // editor is never opened.
        configureReachColumn();
        configureEditors();
        GuiUtils.configureTable(this);
    }

    public static void configureColumns(FillActions actions) {

        BooleanCellRenderer reachColumnRenderer = new BooleanCellRenderer();
        reachColumnRenderer.setHighlightModified(true);
        actions.getColumn(reachColumnName).setCellRenderer(reachColumnRenderer);

        // Unit system 1 selects the display names, the same choice the model makes, so every
        // header looked up here exists in the table.
        boolean english = actions.settings.getUnitSystem() == 1;

        String[] columns = english ? MuskingumSedimentTableModel.getDisplayColumnNames() : MuskingumSedimentTableModel.getColumnNames();

        BooleanCellRenderer cr = new BooleanCellRenderer();
        cr.setHighlightModified(true);
        cr.setHorizontalAlignment(SwingConstants.RIGHT);

        for (String columnName : columns) {
            TableColumn column = actions.getColumn(columnName);
            ClipboardTextField ctf = new ClipboardTextField();
            ctf.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new CellEditorAdapter(ctf));
            column.setCellRenderer(cr);
        }
    }


    private void configureEditors() {

        List<String> displayColumns = settings.getUnitSystem() == 1 ? getDisplayColumnList() : getTravelColumnList();

        BooleanCellRenderer cr = new BooleanCellRenderer();
        cr.setHighlightModified(true);
        cr.setHorizontalAlignment(SwingConstants.RIGHT);

        displayColumns.forEach(columnName -> {

            String column = columnName;
            TableColumn tableColumn = getColumn(column);
            ClipboardTextField ctf = new ClipboardTextField();
            ctf.setHorizontalAlignment(SwingConstants.RIGHT);
            tableColumn.setCellEditor(new CellEditorAdapter(ctf));
            tableColumn.setCellRenderer(cr);
        });
    }

    static List<String> getDisplayColumnList() {
        return Arrays.asList(MuskingumSedimentTableModel.getDisplayColumnNames());
    }

    static List<String> getTravelColumnList() {
        return Arrays.asList(MuskingumSedimentTableModel.getColumnNames());
    }


    private void configureReachColumn() {
        List<String> reach = new ArrayList<>(Collections.singletonList(reachColumnName));
        BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer();
        booleanCellRenderer.setHighlightModified(true);

        reach.forEach(columnName -> {

            try {
                TableColumn tableColumn = getColumn(columnName);
                tableColumn.setCellRenderer(booleanCellRenderer);

            } catch (IllegalArgumentException e) {
                // A missing reach header is logged at SEVERE instead of stopping setup.
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });
    }
}
