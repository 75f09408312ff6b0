/*
 * Sets up the Swing columns of the exponential loss table. The subbasin column gets a highlighting
 * text renderer. The five parameter columns get right-aligned text field editors and one shared
 * right-aligned renderer, and then the shared table configuration is applied. Headers come from
 * localized message keys that must match ExponentialLossTableModel.populate, including its choice
 * of _En or _SI keys by whether getUnitSystem returns 1.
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

/**
 * Implements the table used to review and edit exponential loss data.
 */
public class ExponentialLossTable extends FillActions {

    private static final Logger LOGGER = Logger.getLogger(ExponentialLossTable.class.getName());

    /**
     *
     * @param holder the {@code BasinTypeHolder} of the table
     */
    ExponentialLossTable(final BasinTypeHolder holder) {
        super(holder);
    }

    /**
     * Initializes the data columns of the Exponential Loss table.
     */
    @Override
    void initColumns() {
        // Only the subbasin column is in this first list; the model never makes it editable, so it
        // gets a renderer but no editor.
        List<String> columns = new ArrayList<>(Collections.singletonList(
                Messages.getString("Global_ExponentialLoss_Subbasin")) //$NON-NLS-1$
        );

        BooleanCellRenderer stringRenderer = new BooleanCellRenderer();
        stringRenderer.setHighlightModified(true);

        columns.forEach(x -> {
            try {
                final TableColumn column = getColumn(x);
                column.setCellRenderer(stringRenderer);
            } catch (final IllegalArgumentException e) {
                // A missing subbasin column is logged, and setup continues with the parameter
                // columns.
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Only the initial loss and start coefficient headers change with the unit system; the
        // ratio, exponent and impervious keys are the same in both lists.
        if (run.getUnitSystem() == 1) {
            columns = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_ExponentialLoss_Initial_En"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_InitCoeff_En"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_CoeffRatio"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Exponent"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Impervious")) //$NON-NLS-1$
            );
        } else {
            columns = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_ExponentialLoss_Initial_SI"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_InitCoeff_SI"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_CoeffRatio"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Exponent"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Impervious")) //$NON-NLS-1$
            );
        }

        BooleanCellRenderer numericRenderer = new BooleanCellRenderer();
        numericRenderer.setHighlightModified(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        columns.forEach(x -> {
            // This lookup is not caught, so a header that is absent from the model's column names
            // stops initColumns with an exception.
            final TableColumn column = getColumn(x);

            ClipboardTextField clipboardNumericTextField = new ClipboardTextField();
            clipboardNumericTextField.setHorizontalAlignment(SwingConstants.RIGHT);

            column.setCellEditor(new CellEditorAdapter(clipboardNumericTextField));

            column.setCellRenderer(numericRenderer);
        });

        // This runs last, after every column has its renderer and editor; DynamicSurfaceTable
        // instead adds a combo editor after this call.
        GuiUtils.configureTable(this);
    }
}
