package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.surface.DynamicSurfaceParameter;
import hms.model.basin.surface.SurfaceMethodType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines the model of the subbasin-{initial surface, surface store} table.
 */
public class DynamicSurfaceTableModel extends SurfaceMethodTableModel {
    /**
     * Constructs a {@code DynamicSurfaceTableModel} with the specified BasinTypeContext.
     */
    DynamicSurfaceTableModel(BasinTypeContext run) {
        super(run);
    }

    /**
     * Defines the method type for the default row to add.
     *
     * @return the {@code SurfaceMethodType} of the default row to add
     */
    @Override
    SurfaceMethodType getDefaultMethodType() {
        // New rows default to the NONE surface method type.
        return SurfaceMethodType.NONE;
    }

    /**
     * Defines the column names used in the table.
     */
    @Override
    void defineColumns() {
        // Column order is fixed: 0 subbasin, 1 initial storage, 2 surface store, 3 infiltration
        // method. isCellModified, getValueAt and setValueAt depend on these indices.
        if (this.run.getUnitSystem() == 1) {
            this.columnNames = new String[]{
                    Messages.getString("Global_DynamicSurface_Subbasin"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_InitialSurface"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_SurfaceStore_En"), //$NON-NLS-1$
                    Messages.getString("USD_InfiltrationMethod_L") //$NON-NLS-1$
            };
        } else {
            this.columnNames = new String[]{
                    Messages.getString("Global_DynamicSurface_Subbasin"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_InitialSurface"), //$NON-NLS-1$
                    Messages.getString("Global_DynamicSurface_SurfaceStore_SI"), //$NON-NLS-1$
                    Messages.getString("USD_InfiltrationMethod_L") //$NON-NLS-1$
            };
        }

        // Every column is String.class, so all cells are edited and stored as text.
        final int columnCount = this.columnNames.length;
        this.columnClasses = new Class<?>[columnCount];
        Arrays.fill(this.columnClasses, String.class);
    }

    /**
     * Determines if the table cell at the specified location has been modified by the user.
     *
     * @param row the table row number
     * @param column the table column number
     *
     * @return true if the table cell has been modified; false, otherwise
     */
    @Override
    public boolean isCellModified(final int row, final int column) {
        // Every row must be a DynamicSurfaceEntry, or the cast throws ClassCastException.
        final DynamicSurfaceEntry entry = (DynamicSurfaceEntry) this.rows.get(row);

        if (0 == column) {
            // Subbasin
            return false;
        } else if (1 == column) {
            // Initial storage
            return entry.isInitialStorageModified();
        } else if (2 == column) {
            // Maximum storage
            return entry.isMaximumStorageModified();
        } else if (3 == column) {
            // Column 3 is highlighted by comparing the entry's subbasin name with the model's
            // subbasin.
            return entry.isSubbasinModified();
        } else {
            // Any column index above 3 is reported as modified.
            return true;
        }
    }

    /**
     * Determines which table cells can be modified by the user.
     *
     * @param row the table row number
     * @param column the table column number
     *
     * @return true if the table cells can be modified; false, otherwise
     */
    @Override
    public boolean isCellEditable(final int row, final int column) {
        // All cells but Subbasin can be modified
        return column != 0;
    }

    /**
     * Defines the parameter values to reset for the table cells.
     *
     * @return the parameter objects whose default values will be used
     */
    @Override
    public List<String> getResetParameters() {
        // Keys are listed in column order and use getKey(false), which is what
        // DynamicSurfaceEntry.setParameter matches.
        return new ArrayList<>(Arrays.asList(
                DynamicSurfaceParameter.INITIAL_STORAGE.getKey(false),
                DynamicSurfaceParameter.STORAGE_CAPACITY.getKey(false)));
    }

    /**
     * Determines the object displayed in the specified table cell.
     *
     * @param row the table row
     * @param column the table column
     *
     * @return the displayed object; null, if the column is invalid
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        final DynamicSurfaceEntry entry = (DynamicSurfaceEntry) this.rows.get(row);

        if (0 == column) {
            // Column 0 shows the entry's name, which cannot be edited.
            return entry.getName();
        } else if (1 == column) {
            return entry.getInitialStorage();
        } else if (2 == column) {
            return entry.getMaximumStorage();
        } else if (3 == column) {
            // Column 3 shows the entry's subbasin name.
            return entry.getSubbasinName();
        } else {
            return null;
        }
    }

    /**
     * Sets the object displayed in the specified table cell.
     *
     * @param value the new table cell object
     * @param row the table row
     * @param column the table column
     */
    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        // Column 0 and indices above 3 are ignored. Columns 1 and 2 need String values, or the
        // cast throws. Column 3 accepts any object through toString, but null throws
        // NullPointerException.
        final DynamicSurfaceEntry entry = (DynamicSurfaceEntry) this.rows.get(row);

        if (1 == column) {
            entry.setInitialStorage((String) value);
        } else if (2 == column) {
            entry.setMaximumStorage((String) value);
        } else if (3 == column) {
            entry.setSubbasinName(value.toString());
        }
    }
}
