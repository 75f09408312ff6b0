/*
 * Table of zonal optimization links for one forecast alternative. Column 2 shows a checkbox drawn
 * by ZonalOptCheckRenderer, column 3 an optimize button with its own renderer and editor, and
 * every other column read-only centered text. Selection skips the first two columns, insert opens
 * the wizard, and delete removes the selected rows from the table model.
 */
package hms.gui.basin;

import hms.gui.GuiUtils;
import hms.gui.table.BasinTable;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.ValueCellRenderer;
import hms.model.forecast.ForecastAlternative;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ZonalOptTable extends BasinTable {

    private final OptLinkTableModel model;
    private final ForecastAlternative zonalModel;

    public ZonalOptTable(ForecastAlternative zonalModel){
        this.zonalModel = zonalModel;
        // The table model works on a copy of the list, so removing rows leaves the alternative
        // unchanged until apply().
        model = new OptLinkTableModel(new ArrayList<>(zonalModel.getListeners()));
        setModel(model);
        initColumns();
    }

    private void initColumns(){
        JTableHeader header = getTableHeader();
        header.setDefaultRenderer(new HeaderCellRenderer());
        header.setReorderingAllowed(false);

        final TableColumnModel cm = getColumnModel();

        for (int i = 0; i < cm.getColumnCount(); i++) {

            // Columns are matched by view position; column reordering is turned off above, so
            // these positions stay tied to the model's columns.
            if (i == 2) {

                final TableColumn col = cm.getColumn(2);
                col.setCellRenderer(new ZonalOptCheckRenderer(model));

            } else if (i == 3){

                final TableColumn col = cm.getColumn(3);
                col.setCellRenderer(new ZonalOptButtonRenderer());
                col.setCellEditor(new ZonalOptButtonEditor(zonalModel, model));

            } else {

                final TableColumn col = cm.getColumn(i);

                // Other columns draw disabled, read-only centered text. A ClipboardTextField
                // editor is installed, but the table is set read-only just below.
                ValueCellRenderer vcr = new ValueCellRenderer();
                vcr.setHorizontalAlignment(SwingConstants.CENTER);
                vcr.setEnabled(false);
                vcr.setReadOnly(true);
                col.setCellRenderer(vcr);

                ClipboardTextField listenerField = new ClipboardTextField();
                listenerField.setHorizontalAlignment(SwingConstants.CENTER);

                col.setCellEditor(new CellEditorAdapter(listenerField));
            }
        }

        GuiUtils.installTableActions(this);

        disableEditing();
        configureTable();
    }

    private void disableEditing(){ this.setReadOnly(true); }

    private void configureTable(){
        setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setActionsEnabled(true);
        setFont(getFont());
    }

    @Override
    public void changeSelection(
            int rowIndex,
            int columnIndex,
            boolean toggle,
            boolean extend) {
        // Selection requests for columns 0 and 1 return without effect, so the selection never
        // lands on them.
        switch(columnIndex){
            // the first two columns are not selectable
            case 0 :
                // fall through
            case 1 : return;
            default : super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        final int[] rows = getSelectedRows();
        // With no row selected every command returns here, including insert, which therefore opens
        // the wizard only while a row is selected.
        if(rows.length == 0) {
            return;
        }

        final String command = event.getActionCommand();
        if(command.equals("insert_row")) {
            new ZonalOptimizationWizard(zonalModel).show();
        } else if(command.equals("delete_row")) {
            // Removes from the highest selected index down so that earlier removals do not shift
            // rows still to be removed. For rows {1, 3}, row 3 goes first, then row 1; going
            // upward would remove row 1 and then hit the row that had moved from 4 to 3.
            for (int i = rows.length - 1; i >= 0; i--) {
                getRowModel().removeRow(rows[i]);
            }
        } else {
            super.actionPerformed(event);
        }
    }

    /**
     * The cast holds because the constructor sets an OptLinkTableModel as the model.
     */
    OptLinkTableModel getRowModel() {
        return (OptLinkTableModel) getModel();
    }

}
