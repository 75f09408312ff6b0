package hms.gui.k.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

/**
 * Installs renderers and editors on a sediment reach table: the reach column first, then
 * right-aligned text editing on the columns that LinearReservoirSedimentTableModel names for the run's unit
 * system.
 */
class SedimentReachTable extends FillActions {

    private static final Logger logger = Logger.getLogger(SedimentReachTable.class.getName());
    private static final String reachColumn = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

    @Override
    void setUp() {
        applyRenderers();
        configureEditors();
        GuiUtils.setUpTable(this);
    }


    /**
     * Configures the renderers and editors of a sediment reach table
     * @param table table to configure
     */
    public static void configureTable(FillActions table) {

            // Static variant for any FillActions table. Unlike setUp, it does not catch the
            // IllegalArgumentException that getColumn throws for a missing header, so one absent
            // name stops the whole configuration.
            BooleanCellRenderer subbasinRenderer = new BooleanCellRenderer();
            subbasinRenderer.setHighlightFlagged(true);
            table.getColumn(reachColumn).setCellRenderer(subbasinRenderer);
            // Unit code 1 selects the English headers, and every other code selects SI.
            boolean isEN = table.run.getUnits() == 1;
            String[] propertyNames = isEN ? LinearReservoirSedimentTableModel.englishColumns() : LinearReservoirSedimentTableModel.siColumns();

            BooleanCellRenderer renderer = new BooleanCellRenderer();
            renderer.setHighlightFlagged(true);
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);

            // The name lists begin with the reach column, so it also gets a text editor and the
            // right-aligned renderer. The model still refuses edits to column 0.
            for (String name : propertyNames) {
                TableColumn column = table.getColumn(name);
                ClipboardTextField textField = new ClipboardTextField();
                textField.setHorizontalAlignment(JTextField.RIGHT);
                CellEditorAdapter editor = new CellEditorAdapter(textField);
                column.setCellEditor(editor);
                column.setCellRenderer(renderer);
            }
    }



    /**
     * Apply right aligned text field editors and renderers to the retention columns
     */
    private void configureEditors() {
        // These lookups are not guarded, so a name missing from the table throws out of setUp.
        List<String> propertyNames =
                (run.getUnits() == 1)
                        ? getEnglishColumns()
                        : getSiColumns();

        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setHighlightFlagged(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        propertyNames.forEach(name -> {
            final TableColumn column = getColumn(name);
            ClipboardTextField textField = new ClipboardTextField();
            textField.setHorizontalAlignment(JTextField.RIGHT);
            CellEditorAdapter editor = new CellEditorAdapter(textField);
            column.setCellEditor(editor);
            column.setCellRenderer(renderer);
        });
    }

    /**
     * Returns a list of all English column properties
     *
     * @return a list of all English column properties
     */
    private static List<String> getEnglishColumns() {
        return Arrays.asList(LinearReservoirSedimentTableModel.englishColumns());
    }

    /**
     * Returns a list of all SI column properties
     *
     * @return a list of all SI column properties
     */
    private static List<String> getSiColumns() {
        return Arrays.asList(LinearReservoirSedimentTableModel.siColumns());
    }


    /**
     * Apply the cell renderer of the reach column
     */
    private void applyRenderers() {
        List<String> propertyNames = new ArrayList<>(Collections.singletonList(reachColumn));

        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setHighlightFlagged(true);

        // A missing reach column is logged at SEVERE and keeps its default renderer, and setup
        // carries on.
        propertyNames.forEach(name -> {
            try {
                getColumn(name).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });
    }
}
