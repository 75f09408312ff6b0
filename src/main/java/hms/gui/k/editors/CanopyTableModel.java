package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.canopy.CapacityParameter;
import hms.model.basin.canopy.DataMethod;
import hms.model.basin.canopy.StorageParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for the canopy parameters
 */
public class CanopyTableModel extends ParameterTableModel {

    /**
     * Constructor
     *
     * @param run Run to display
     */
    CanopyTableModel(BasinTypeContext run) {
        super(run);
    }

    /**
     * Sets the column names for the unit system of the run.
     */
    @Override
    public void refreshColumns() {
        // Array containing column names
        if (run.getUnitSystem() == 1) {
            // This order defines the indices used by getValueAt, setValueAt, isCellSet and
            // isCellEditable, and columns 4 and 5 passed to refreshCombo in CanopyTable.
            columnNames = new String[]{//Units: English
                Messages.getString("Global_DynamicCanopy_Subbasin"), // 0
                Messages.getString("Global_DynamicCanopy_InitialCanopy"), // 1
                Messages.getString("Global_DynamicCanopy_CanopyStore_En"), // 2
                Messages.getString("Global_DynamicCanopy_DataMethod"), // 3
                Messages.getString("Global_DynamicCanopy_MethodGage"), // 4
                Messages.getString("Global_DynamicCanopy_MethodGrid"), // 5
                Messages.getString("CSM_Simultaneous_L"), // 6
                Messages.getString("Global_DynamicCanopy_Uptake"),//7
            };
        } else {
            columnNames = new String[]{//Units: SI
                Messages.getString("Global_DynamicCanopy_Subbasin"),
                Messages.getString("Global_DynamicCanopy_InitialCanopy"),
                Messages.getString("Global_DynamicCanopy_CanopyStore_SI"),
                Messages.getString("Global_DynamicCanopy_DataMethod"),
                Messages.getString("Global_DynamicCanopy_MethodGage"),
                Messages.getString("Global_DynamicCanopy_MethodGrid"),
                Messages.getString("CSM_Simultaneous_L"),
                Messages.getString("Global_DynamicCanopy_Uptake"),//7
            };
        }
        // Sized from columnNames, so both arrays always have the same length. Every column is
        // reported as String.
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.refreshColumns();
    }

    /**
     * @return Overridden labels used for the scheduled run
     */
    @Override
    public List<String> getSummaryLabels() {
        // Only the initial storage and storage capacity parameters get summary labels.
        return new ArrayList<>(Arrays.asList(StorageParameter.INITIAL_STORAGE.getDisplayName(false),
                                             CapacityParameter.STORAGE_CAPACITY.getDisplayName(false)));
    }

    //////////////////////////////
    // AbstractTableModel methods
    //////////////////////////////
    /**
     * Retrieves the value at the requested row and column.  Valid columns include:
     *
     * 0 - SubBasin Name 1 - Initial Canopy Storage 2 - Canopy Storage 3 - Use Method 4 - Gage Name
     * 5 - Grid Name 6 - Simultaneous 7 - Uptake
     *
     * @param row    row containing the entity that needs retrieving
     * @param column column containing the value that needs retrieving
     * @return Object containing the requested value
     */
    @Override
    public Object getValueAt(int row, int column) {

        // Every entry is cast to CanopyRow. Any other entry type throws ClassCastException.
        CanopyRow canopyRow = (CanopyRow) this.entries.get(row);

        // Subbasin name
        if (0 == column) {
            return canopyRow.getName();
        }

        // Initial canopy
        if (1 == column) {
            return canopyRow.getInitialStorage();
        }

        // Canopy storage
        if (2 == column) {
            return canopyRow.getStorageCapacity();
        }

        // Use method
        if (3 == column) {
            return canopyRow.getDataMethodName();
        }

        // Gage name
        if (4 == column) {
            // The gage name is shown only for the time series method. Otherwise it is "", which
            // CanopyTable.refreshCombo treats as not in the list.
            if (canopyRow.getDataMethod().equals(DataMethod.TIME_SERIES)) {
                return canopyRow.getGageName();
            } else {
                return "";
            }
        }

        // Grid name
        if (5 == column) {
            // The grid name is shown only for the variable grid method. Otherwise it is "".
            if (canopyRow.getDataMethod().equals(DataMethod.VARIABLE_GRID)) {
                return canopyRow.getGridName();
            } else {
                return "";
            }
        }

        // Simultaneous
        if (6 == column) {
            return canopyRow.getSimultaneousMethod();
        }

        // Uptake
        if (7 == column) {
            return canopyRow.getUptake();
        }

        // Columns beyond 7 give null.
        return null;
    }

    /**
     * Sets the value for a particular row/column.
     *
     * @param value  value to be set
     * @param row    row containing the entity that needs setting
     * @param column column containing the entity that needs setting
     * @see #getValueAt(int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int column) {

        // Column 0, the subbasin name, has no branch, so writes to it are ignored.
        CanopyRow canopyRow = (CanopyRow) this.entries.get(row);

        // Initial canopy
        if (1 == column) {
            // Values are cast to String. A non-null value of another type throws
            // ClassCastException.
            canopyRow.setInitialStorage((String) value);
        } else if (2 == column) { // Canopy storage
            canopyRow.setStorageCapacity((String) value);
        } else if (3 == column) { // Use method
            canopyRow.setDataMethod((String) value);
        } else if (4 == column) { // Gage Crop Name
            canopyRow.setGageName((String) value);
        } else if (5 == column) { // Grid Crop Name
            canopyRow.setGridName((String) value);
        } else if (6 == column) { // Simultaneous
            // Column 6 accepts either a Boolean or a String. Any other type fails the cast.
            if (value instanceof Boolean) {
                canopyRow.setSimultaneous(((Boolean) value).booleanValue());
            } else {
                canopyRow.setSimultaneousMethod((String) value);
            }
        } else if (7 == column) { // Uptake
            canopyRow.setUptake((String) value);
        }
    }

    /**
     * Determines if the cell has been set by the user
     *
     * @param row    Row number
     * @param column Column number
     * @return If the cell has been set by the user
     */
    @Override
    public boolean isCellSet(int row, int column) {

        CanopyRow canopyRow = (CanopyRow) this.entries.get(row);

        // Subbasin name
        if (0 == column) {
            // The subbasin name is never reported as set.
            return false;
        }

        // Initial canopy
        if (1 == column) {
            return canopyRow.isInitialStorageModified();
        }

        // Canopy storage
        if (2 == column) {
            return canopyRow.isStorageCapacityModified();
        }

        // Use method
        if (3 == column) {
            return canopyRow.isDataMethodModified();
        }

        // Gage name
        if (4 == column) {
            return canopyRow.isGageNameModified();
        }

        // Grid name
        if (5 == column) {
            return canopyRow.isGridNameModified();
        }

        // Simultaneous
        if (6 == column) {
            return canopyRow.isSimultaneousModified();
        }

        // Uptake
        if (7 == column) {
            return canopyRow.isUptakeModified();
        }

        return false;
    }

    /**
     * @param row    Row number
     * @param column Column number
     * @return Whether a given cell can be edited
     */
    @Override
    public boolean isCellEditable(int row, int column) {

        CanopyRow canopyRow = (CanopyRow) this.entries.get(row);

        // The gage and grid columns are editable only under their matching method, matching the ""
        // shown for them otherwise.
        if (column == 4) {
            return DataMethod.TIME_SERIES.equals(canopyRow.getDataMethod());
        }

        if (column == 5) {
            return DataMethod.VARIABLE_GRID.equals(canopyRow.getDataMethod());
        }

        // Every other column except the subbasin name is editable.
        return column != 0;
    }
}
