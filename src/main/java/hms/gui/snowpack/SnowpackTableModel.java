package hms.gui.snowpack;

import hms.Messages;
import hms.gui.widgets.table.ModifiableTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the snow pack rows. After construction there is always at least one row. Row 0
 * holds the default values, and the last row is kept blank for entering a new row.
 */
class SnowpackTableModel extends AbstractTableModel implements ModifiableTableModel, PropertyChangeListener {
    private final transient List<SnowpackRow> rows = new ArrayList<>();
    private int unitSystem;
    private String[] columnNames;
    /**
     * Every column holds its value as a String. Parsing is left to whoever reads the model.
     */
    private final Class<?>[] columnClasses = new Class<?>[]{String.class, String.class, String.class};
    private InterpolationType interpolation = InterpolationType.LINEAR;

    /**
     * Constructor.
     */
    SnowpackTableModel(int unitSystem) {
        super();
        this.unitSystem = unitSystem;
        updateColumnNames();
        resetRows();
    }

    private void updateColumnNames() {
        // Unit system 2 selects the SI labels.
        String atiUnit = (unitSystem == 2) ? Messages.getString("SnowpacWiz_Units_Ati_SI") : Messages.getString("SnowpacWiz_Units_Ati_US");
        String meltUnit = (unitSystem == 2) ? Messages.getString("SnowpacWiz_Units_Melt_SI") : Messages.getString("SnowpacWiz_Units_Melt_US");
        String meltRateUnit = (unitSystem == 2) ? Messages.getString("SnowpacWiz_Units_Meltrate_SI") : Messages.getString("SnowpacWiz_Units_Meltrate_US");

        String temp = Messages.getString("SnowpacWiz_Ati_L");
        String header1 = MessageFormat.format(temp, atiUnit);

        temp = Messages.getString("SnowpacWiz_Melt_L");
        String header2 = MessageFormat.format(temp, meltUnit);

        temp = Messages.getString("SnowpacWiz_Meltrate_L");
        String header3 = MessageFormat.format(temp, meltRateUnit);

        this.columnNames = new String[]{header1, header2, header3};
    }

    /**
     * Leaves exactly two rows. The default row has ATI and melt set to "0", so it is not empty,
     * and ensureTrailingRow appends a blank row after it.
     */
    private void resetRows() {
        this.rows.clear();
        SnowpackRow row = SnowpackRow.createDefault();
        row.addChangeListener(this);
        this.rows.add(row);
        ensureTrailingRow();
    }

    void setUnitSystem(int unitSystem) {
        if (this.unitSystem != unitSystem) {
            this.unitSystem = unitSystem;
            updateColumnNames();
            // A structure change is needed, rather than a data change, so that the table picks up
            // the new headers.
            fireTableStructureChanged();
        }
    }

    /**
     * Makes sure that the last row in the table is empty.
     */
    private void ensureTrailingRow() {
        // A row is appended only when the table is empty or its last row has content. The
        // data-changed event is fired either way, and that event is what notifies the table after
        // inserts and removals.
        if (rows.isEmpty() || !lastRow().isEmpty2()) {
            SnowpackRow row = new SnowpackRow();
            row.addChangeListener(this);
            this.rows.add(row);
        }
        fireTableDataChanged();
    }

    /**
     * The list must not be empty.
     */
    private SnowpackRow lastRow() {
        return this.rows.get(this.rows.size() - 1);
    }

    /**
     * Inserts a new row into the underlying model, before the row that was
     * previously at the given position.
     *
     * @param row the position to insert the new row.
     */
    void insertRow(int row) {
        SnowpackRow r = new SnowpackRow();
        r.addChangeListener(this);
        // The index must be between 0 and the row count, or the list throws. The new row is blank,
        // so the blank trailing row is still present and no extra row is added.
        this.rows.add(row, r);
        ensureTrailingRow();
    }

    /**
     * Removes a row from the underlying model.
     *
     * @param row the position to remove the row.
     */
    void removeRow(int row) {
        // The listener is detached so that the removed row no longer drives the model. If the
        // removal leaves a non-empty row last, a blank row is appended.
        rows.remove(row).removeChangeListener(this);
        ensureTrailingRow();
    }

    /**
     * Resets all rows to their initial state.
     */
    void reset() {
        resetRows();
        fireTableDataChanged();
    }

    /**
     * Commits all changes made to the current model.
     */
    void commitRows() {
        // The change event makes renderers that highlight modified cells redraw without the
        // highlight.
        for (SnowpackRow r : this.rows) {
            r.commitChanges();
        }
        fireTableDataChanged();
    }

    /**
     * Sets the interpolation type. Triggered by user selection.
     */
    void setInterpolation(InterpolationType interp) {
        // Fired because the interpolation type changes which cells are editable.
        this.interpolation = interp;
        fireTableDataChanged();
    }

    /**
     * Interpolation types determine snow pack input parameters and their
     * validation rules.
     *
     * @return true, if linear interpolation was selected; false, otherwise.
     */
    private boolean isLinear() {
        return this.interpolation == InterpolationType.LINEAR;
    }

    /**
     * Interpolation types determine snow pack input parameters and their
     * validation rules.
     *
     * @return true, if spline interpolation was selected; false, otherwise.
     */
    private boolean isSpline() {
        return this.interpolation == InterpolationType.SPLINE;
    }

    /**
     * Returns the number of rows.
     *
     * @return the number of rows.
     */
    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Returns the number of columns.
     *
     * @return the number of columns.
     */
    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    /**
     * Returns the name of the column.
     *
     * @param col the column being queried.
     * @return the column name as a string.
     */
    @Override
    public String getColumnName(int col) {
        return this.columnNames[col];
    }

    /**
     * Returns the most specific superclass for all the cell values in a given
     * column.
     *
     * @param col the column being queried.
     * @return the column class.
     */
    @Override
    public Class<?> getColumnClass(int col) {
        return this.columnClasses[col];
    }

    /**
     * Returns <code>true</code> if the cell at <code>rowIndex</code> and
     * <code>columnIndex</code> is editable. Otherwise, setValueAt on the cell
     * will not change the value of that cell.
     *
     * @param row the row of the cell being queried.
     * @param col the column of the cell being queried.
     * @return true or false weather the cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Melt is never editable. Row 0 is editable only in the rate column, and only under spline
        // interpolation. Other rows allow ATI only under linear interpolation, and ATI and rate
        // under spline.
        if (isSpline() && row == 0 && col == 2) {
            return true;
        } else if (row == 0) {
            return false;
        } else if (isLinear()) {
            return col != 1 && col != 2;
        } else {
            return col != 1;
        }
    }

    /**
     * Returns an attribute value for a cell at a position defined by
     * <code>rowIndex</code> and <code>columnIndex</code>.
     *
     * @param row the row whose value is to be queried.
     * @param col the column whose value is to be queried.
     * @return the value at the cell.
     */
    @Override
    public Object getValueAt(int row, int col) {
        SnowpackRow r = this.rows.get(row);
        String o;
        switch (col) {
            case 0:
                o = r.getAti();
                break;
            case 1:
                o = r.getMelt();
                break;
            case 2:
                o = r.getRate();
                break;
            default:
                o = null;
                break;
        }

        return o;
    }

    /**
     * Sets the value at the cell.
     *
     * @param value the value to be set in the cell.
     * @param row   the row whose value is to be changed.
     * @param col   the column whose value is to be changed.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        SnowpackRow r = this.rows.get(row);
        // Null becomes "" so that the row's values stay non-null, which isEmpty2 relies on.
        String v = (value == null) ? "" : value.toString();
        switch (col) {
            case 0:
                r.setAti(v);
                break;
            case 1:
                r.setMelt(v);
                break;
            case 2:
                r.setRate(v);
                break;
            default:
                // An unknown column is logged and otherwise ignored.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "setValueAt called with unexpected column index {0} for row {1}", new Object[]{col, row});
                break;
        }
    }

    /**
     * Determines wether the given cell has been modified since the last commit.
     *
     * @param row the row being queried.
     * @param col the column being queried.
     * @return true if modified; false otherwise.
     */
    @Override
    public boolean isCellModified(int row, int col) {
        SnowpackRow r = this.rows.get(row);
        boolean b;
        switch (col) {
            case 0:
                b = r.isAtiModified();
                break;
            case 1:
                b = r.isMeltModified();
                break;
            case 2:
                b = r.isRateModified();
                break;
            default:
                b = false;
                break;
        }
        return b;
    }

    /**
     * This method gets called when a bound property is changed.
     *
     * @param evt A PropertyChangeEvent object describing the event source and the
     *            property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Keep an empty row at the end once the last row receives a value.
        SnowpackRow row = (SnowpackRow) evt.getSource();
        // Only edits to the last row can grow the table. Clearing cells never removes rows.
        if (this.rows.indexOf(row) == this.rows.size() - 1) {
            if (!row.isEmpty2()) {
                ensureTrailingRow();
            }
        }
    }

}
