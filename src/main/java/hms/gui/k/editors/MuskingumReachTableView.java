/*
 * Configures the columns of the Muskingum reach table: highlighting renderers, right-aligned text
 * editors for the numeric columns, a two-choice combo box for the initial condition and a spinner
 * for the step count. Columns are found by their localized header text from Messages, so these
 * headers must match the table's column names exactly. The discharge header used depends on the
 * unit system held in the inherited settings.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.SpinnerField;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class MuskingumReachTableView extends FillActions {

    private static final Logger logger = Logger.getLogger(MuskingumReachTableView.class.getName());

    public MuskingumReachTableView(BasinTypeHolder basinTypeHolder) {
        super(basinTypeHolder);
    }

    /**
     * Editors are set in two passes. The loop gives every editable column, including initial type
     * and steps, a text-field editor. The lines after the loop then replace those two with the
     * combo box and the spinner, so moving them before the loop would leave plain text editors.
     */
    @Override
    void setupColumns() {

        List<String> nameColumn = new ArrayList<>(Collections.singletonList(Messages.getString("Global_Muskingum_Reach")));

        BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer();
        booleanCellRenderer.setHighlightModified(true);

        nameColumn.forEach(columnName -> {

            // A missing reach header is logged at SEVERE, and setup continues with the remaining
            // columns.
            try {
                TableColumn tableColumn = getColumn(columnName);
                tableColumn.setCellRenderer(booleanCellRenderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> editableColumns;
        // Unit system 1 selects the discharge header whose key ends in _EN; any other value
        // selects the _SI one.
        if (this.settings.getUnitSystem() == 1){
            editableColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_Muskingum_InitialType"), Messages.getString("Global_Muskingum_InitialDischarge_EN"),
                    Messages.getString("Global_Muskingum_K"), Messages.getString("Global_Muskingum_X"), Messages.getString("Global_Muskingum_Steps")));
        } else {
            editableColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_Muskingum_InitialType"), Messages.getString("Global_Muskingum_InitialDischarge_SI"),
                    Messages.getString("Global_Muskingum_K"), Messages.getString("Global_Muskingum_X"), Messages.getString("Global_Muskingum_Steps")));
        }

        // One renderer instance is shared by every editable column, while each column gets its own
        // text field.
        BooleanCellRenderer cr = new BooleanCellRenderer();
        cr.setHighlightModified(true);
        cr.setHorizontalAlignment(SwingConstants.RIGHT);

        editableColumns.forEach(editableColumn -> {

            TableColumn column = getColumn(editableColumn);
            ClipboardTextField ctf = new ClipboardTextField();
            ctf.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new CellEditorAdapter(ctf));
            column.setCellRenderer(cr);

        });

        GuiUtils.configureTable(this);

        String[] initialConditionOptions = new String[] {Messages.getString("Global_Muskingum_Initial_DischargeEqualInflow"), Messages.getString("Global_Muskingum_Initial_SpecifiedDischarge")};

        SelectableComboBox<String> initialComboBox = new SelectableComboBox<>();
        initialComboBox.setModel(new DefaultComboBoxModel<>(initialConditionOptions));

        TableColumn col = getColumn(Messages.getString("Global_Muskingum_InitialType"));
        col.setCellEditor(new CellEditorAdapter(initialComboBox));

        // Steps start at 1, and the spinner keeps them between 1 and 99 in whole steps.
        SpinnerField stepsSpinnerField = new SpinnerField(new SpinnerNumberModel(1, 1, 99, 1));

        col = getColumn(Messages.getString("Global_Muskingum_Steps"));
        col.setCellEditor(new CellEditorAdapter(stepsSpinnerField));

    }

}
