/*
 * A Swing table that edits canopy parameters, one row per subbasin, with a model that must be a
 * CanopyTableModel. configureColumns builds each column's renderer and editor from localized names
 * that must match the model's names for the run's unit system. The gage and grid columns use combo
 * boxes filled with crop-coefficient records from the DataStore managers. Listeners created in the
 * constructor call refreshCombo whenever those records are added, renamed, removed or replaced,
 * and release unregisters them.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Table displaying the canopy parameters
 */
public class CanopyTable extends FillActions {

    /**
     * Logs a column name that getColumn cannot find while the subbasin renderer is being set.
     */
    private static final Logger logger = Logger.getLogger(CanopyTable.class.getName());

    /** Editor used to select grid names */
    SelectableComboBox<String> gridMethodEditor;
    /** Editor used to select gage names */
    SelectableComboBox<String> gageMethodEditor;

    /** Used to update the grid table using changes in the grids */
    private transient GridModelObserver gridListener;
    /** Used to update the grid table using changes in the gages */
    private transient GageObserver gageListener;

    /**
     * Constructor
     *
     * @param run Run being edited
     */
    public CanopyTable(BasinTypeHolder run) {
        // The listeners are created only after the base constructor returns, and each holds this
        // table until release unregisters it.
        super(run);
        createListeners();
    }

    /**
     * Configures the columns
     */
    @Override
    void configureColumns() {

        // Subbasin column renderer
        List<String> booleanColumns = new ArrayList<>(Collections.singletonList(Messages.getString("Global_DynamicCanopy_Subbasin")));
        // The subbasin column shows the row name with modified cells highlighted, but it has no
        // editor because the model never lets column 0 be edited.
        BooleanCellRenderer booleanRenderer = new BooleanCellRenderer();
        booleanRenderer.setHighlightModified(true);
        booleanColumns.forEach(c -> {
            try {
                // JTable.getColumn throws IllegalArgumentException when no column has this name,
                // so the error is logged and configuration goes on.
                getColumn(c).setCellRenderer(booleanRenderer);
            } catch (IllegalArgumentException iae) {
                logger.log(Level.SEVERE, iae, iae::getMessage);
            }
        });

        List<String> formattedColumns;

        // A unit system of 1 picks the English storage label and any other value picks SI, which
        // matches the model's refreshColumns so getColumn can find each name.
        if (run.getUnitSystem() == 1) {
            formattedColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicCanopy_InitialCanopy"),
                                                             Messages.getString("Global_DynamicCanopy_CanopyStore_En"),
                                                             Messages.getString("Global_DynamicCanopy_DataMethod"),
                                                             Messages.getString("Global_DynamicCanopy_MethodGage"),
                                                             Messages.getString("Global_DynamicCanopy_MethodGrid"),
                                                             Messages.getString("CSM_Simultaneous_L"),
                                                             Messages.getString("Global_DynamicCanopy_Uptake")));
        } else {
            formattedColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_DynamicCanopy_InitialCanopy"),
                                                             Messages.getString("Global_DynamicCanopy_CanopyStore_SI"),
                                                             Messages.getString("Global_DynamicCanopy_DataMethod"),
                                                             Messages.getString("Global_DynamicCanopy_MethodGage"),
                                                             Messages.getString("Global_DynamicCanopy_MethodGrid"),
                                                             Messages.getString("CSM_Simultaneous_L"),
                                                             Messages.getString("Global_DynamicCanopy_Uptake")));
        }

        // Columns with text fields right justified
        BooleanCellRenderer canopyBooleanRenderer = new BooleanCellRenderer();
        canopyBooleanRenderer.setHighlightModified(true);
        canopyBooleanRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Every listed column first gets a right-aligned text editor, and the five combo columns
        // below then replace it with their own editors, so this loop must run before them.
        formattedColumns.forEach(cname -> {
                    TableColumn column = getColumn(cname);
                    ClipboardTextField field = new ClipboardTextField();
                    field.setHorizontalAlignment(SwingConstants.RIGHT);
                    column.setCellEditor(new CellEditorAdapter(field));
                    // The same right-aligned renderer is shared by all these columns, and it
                    // highlights cells that the model reports as set.
                    column.setCellRenderer(canopyBooleanRenderer);
                }
        );

        GuiUtils.configureTable(this);

        // Data methods
        String[] dataMethods = new String[]{Messages.getString("CDY_CropMethod_None"),
                                            Messages.getString("Global_DynamicCanopy_DataMethod_Gage"),
                                            Messages.getString("Global_DynamicCanopy_DataMethod_Grid")};
        SelectableComboBox<String> dataMethodCombo = new SelectableComboBox<>();
        // The data method entries are the fixed list none, gage and grid, in that order.
        dataMethodCombo.setModel(new DefaultComboBoxModel<>(dataMethods));
        getColumn(Messages.getString("Global_DynamicCanopy_DataMethod")).setCellEditor(new CellEditorAdapter(dataMethodCombo));

        // Gage names
        gageMethodEditor = new SelectableComboBox<>();
        getColumn(Messages.getString("Global_DynamicCanopy_MethodGage")).setCellEditor(new CellEditorAdapter(gageMethodEditor));
        // Column 4 is the gage column's index in the model, not in the view. With no rename given,
        // this first pass sets any null or unknown gage cell to the first entry, which is the
        // no-gage name.
        refreshCombo(gageMethodEditor, this::getGageNames, 4, null, null);

        // Grid names
        this.gridMethodEditor = new SelectableComboBox<>();
        getColumn(Messages.getString("Global_DynamicCanopy_MethodGrid")).setCellEditor(new CellEditorAdapter(this.gridMethodEditor));
        // Column 5 is the grid column's index in the model, and this pass treats grid cells the
        // same way as the gage pass above.
        this.refreshCombo(gridMethodEditor, this::getGridNames, 5, null, null);

        // Simultaneous column:
        String[] simultaneousMethods = new String[] {
                Messages.getString("CSM_Simultaneous_WetDry"),
                Messages.getString("CSM_Simultaneous_DryOnly")
        };
        SelectableComboBox<String> simultaneousMethodCombo = new SelectableComboBox<>();
        simultaneousMethodCombo.setModel(new DefaultComboBoxModel<>(simultaneousMethods));
        getColumn(Messages.getString("CSM_Simultaneous_L")).setCellEditor(new CellEditorAdapter(simultaneousMethodCombo));

        // Uptake column
        String[] uptakeMethods = new String[] {
              Messages.getString("Global_DynamicCanopy_Uptake_None"),
              Messages.getString("Global_DynamicCanopy_Uptake_Simple"),
              Messages.getString("Global_DynamicCanopy_Uptake_Tension")
        };
        SelectableComboBox<String> uptakeMethodCombo = new SelectableComboBox<>();
        uptakeMethodCombo.setModel(new DefaultComboBoxModel<>(uptakeMethods));
        getColumn(Messages.getString("Global_DynamicCanopy_Uptake")).setCellEditor(new CellEditorAdapter(uptakeMethodCombo));
    }

    /**
     * Creates the delegate used to update the gridCrop and gageCrop combo box values
     */
    private void createListeners() {

        gridListener = new GridCropListener(this, DataStore.getGridManager());
        gageListener = new GageCropListener(this, DataStore.getGageManager());
    }

    /**
     * Replaces the combo box entries and updates the table cells whose value was renamed or is no
     * longer in the list
     *
     * @param combo    ComboBox that contains the updated names
     * @param nameList Supplies the names for the combo box
     * @param column   Column number
     * @param from     Entry text that is changing
     * @param to       New entry text name
     */
    final void refreshCombo(SelectableComboBox<String> combo, Supplier<List<String>> nameList, int column, String from, String to) {

        // The name list is read once and kept for the deferred check below, so the combo box and
        // the cell fixes both use the same snapshot.
        List<String> names = nameList.get();
        String[] array = names.toArray(new String[]{});
        // A new model replaces all entries at once, so entries that were removed disappear from
        // the editor too.
        combo.setModel(new DefaultComboBoxModel<>(array));

        // Check the existing values
        SwingUtilities.invokeLater(() -> {

            // This runs later on the Swing event thread and reads the table model as it stands at
            // that time. The model returns "" for gage or grid cells whose data method does not
            // use them, and those cells are then set to the first entry.
            for (int i = 0; i < this.getModel().getRowCount(); ++i) {

                Object value = (this.getModel()).getValueAt(i, column);

                // The model's setValueAt fires no event, so each change fires fireTableCellUpdated
                // itself to make the view repaint that cell.
                if (value == null) {
                    (this.getModel()).setValueAt(names.get(0), i, column);
                    ((CanopyTableModel) this.getModel()).fireTableCellUpdated(i, column);
                } else if (from != null && to != null && from.equals(value.toString())) {
                    (this.getModel()).setValueAt(to, i, column);
                    ((CanopyTableModel) this.getModel()).fireTableCellUpdated(i, column);
                } else if (!names.contains(value.toString())) {
                    (this.getModel()).setValueAt(names.get(0), i, column);
                    ((CanopyTableModel) this.getModel()).fireTableCellUpdated(i, column);
                }
            }
        });
    }

    /**
     * Clean up
     */
    @Override
    public void release() {
        // After these unregister calls, changes to gages or grids no longer reach refreshCombo for
        // this table.
        super.release();
        gridListener.unregister();
        gageListener.unregister();
    }

    /**
     * @return The crop coefficient gage names in the gage manager
     */
    protected List<String> getGageNames() {

        // Only gages of the crop-coefficient type are offered.
        var gages = DataStore.getGageManager().getRecords(GageType.CROP_COEFFICIENT);

        List<String> names = new ArrayList<>();
        gages.forEach(g -> names.add(g.getName()));
        // Sorting happens before the no-gage name is inserted, so that name always stays at index
        // 0. refreshCombo relies on index 0 as its fallback, and the list is never empty.
        names.sort(DataPaths.nameComparator());
        names.add(0, Messages.getString("CDY_No_CropGage_Name"));

        return names;
    }

    /**
     * @return crop references in the grid manager
     */
    protected List<String> getGridNames() {
        // Only grids of the crop-coefficient data type are offered.
        var grids = DataStore.getGridManager().getGridsOf(DataType.CROP_COEFFICIENT);

        List<String> names = new ArrayList<>();
        grids.forEach(g -> names.add(g.getName()));
        names.sort(DataPaths.nameComparator());
        // The no-grid name goes in after sorting, so it is always the first entry and the fallback
        // used by refreshCombo.
        names.add(0, Messages.getString("CDY_No_CropGrid_Name"));
        return names;
    }

}
