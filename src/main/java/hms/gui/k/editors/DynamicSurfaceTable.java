/*
 * Sets up the Swing columns of the dynamic surface editor table. Columns are looked up by
 * localized header text, which must match the names that DynamicSurfaceTableModel.defineColumns
 * produces. initColumns applies text renderers first, then right-aligned numeric editors and
 * renderers, then the shared table configuration, and last a combo box editor on the infiltration
 * column. The storage header uses the _En message key when getUnitSystem returns 1 and the _SI key
 * otherwise, the same test the model uses.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.components.InfiltrationSubbasinComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Implements the table used to review and edit dynamic surface input data.
 */
public class DynamicSurfaceTable extends FillActions {

    private static final Logger LOGGER = Logger.getLogger(DynamicSurfaceTable.class.getName());

    /**
     *
     * @param holder the {@code BasinTypeHolder} of the table
     */
    DynamicSurfaceTable(final BasinTypeHolder holder) {
        super(holder);
    }

    /**
     * Initializes the data columns of the Dynamic Surface table.
     */
    @Override
    void initColumns() {
        setName(Messages.getString("Global_DynamicSurface_Title")); //$NON-NLS-1$

        initRenderers();

        initEditors();

        GuiUtils.configureTable(this);

        // Define combobox for Infiltration column.
        InfiltrationSubbasinComboBox infComboBox = new InfiltrationSubbasinComboBox();
        // This runs after configureTable. The infiltration column keeps the text renderer from
        // initRenderers; only its editor is set here.
        getColumn(Messages.getString("USD_InfiltrationMethod_L")) //$NON-NLS-1$
                .setCellEditor(new CellEditorAdapter(infComboBox));
    }

    /**
     * Initializes cell renderers for Dynamic Surface table columns.
     */
    private void initRenderers() {
        List<String> columns = new ArrayList<>(Arrays.asList(
                Messages.getString("Global_DynamicSurface_Subbasin"), //$NON-NLS-1$
                Messages.getString("USD_InfiltrationMethod_L")) //$NON-NLS-1$
        );

        // A single renderer instance is shared by both text columns.
        BooleanCellRenderer stringRenderer = new BooleanCellRenderer();
        stringRenderer.setHighlightModified(true);

        columns.forEach(x -> {
            try {
                final TableColumn column = getColumn(x);
                column.setCellRenderer(stringRenderer);
            } catch (final IllegalArgumentException e) {
                // A column missing from the table is logged and skipped, so the remaining columns
                // still get their renderer.
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });
    }

    private void initEditors() {
        List<String> columns;

        // This must pick the same keys as DynamicSurfaceTableModel.defineColumns; otherwise
        // getColumn finds no column with that header.
        if (run.getUnitSystem() == 1) {
            columns = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_DynamicSurface_InitialSurface"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_SurfaceStore_En") //$NON-NLS-1$
            ));
        } else {
            columns = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_DynamicSurface_InitialSurface"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_SurfaceStore_SI") //$NON-NLS-1$
            ));
        }

        final BooleanCellRenderer numericRenderer = new BooleanCellRenderer();

        numericRenderer.setHighlightModified(true);
        numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        columns.forEach(x -> {
            // Unlike in initRenderers, this lookup is not wrapped in a try, so a missing numeric
            // column ends initColumns with the exception.
            final TableColumn column = getColumn(x);

            // Each column gets its own text field editor, while the renderer set below is one
            // instance shared by both columns.
            final ClipboardTextField clipboardNumericTextField = new ClipboardTextField();
            clipboardNumericTextField.setHorizontalAlignment(SwingConstants.RIGHT);

            column.setCellEditor(new CellEditorAdapter(clipboardNumericTextField));

            column.setCellRenderer(numericRenderer);
        });
    }
}
