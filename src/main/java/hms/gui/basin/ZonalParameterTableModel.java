package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.optimization.ObjectiveType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model class used by {@link ZonalParamTable}.
 *
 */
public class ZonalParameterTableModel extends AbstractTableModel {
    private final Basin basin;
    private final List<ZoneControlPointRow> zones;

    private final ObjectiveType errorType;
    private final String[] columnNames = new String[] {
            Messages.getString("ZonalOptWiz_Table_Include"),
            Messages.getString("ZonalOptWiz_Table_Zone"),
            Messages.getString("ZonalOptWiz_Table_ControlPoint"),
            Messages.getString("ZonalOptWiz_Table_Parameter"),
            Messages.getString("ZonalOptWiz_Table_Min"),
            Messages.getString("ZonalOptWiz_Table_Max")};
    private final Class<?>[] columnClasses = new Class<?>[] {
            Boolean.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class };

    /**
     * visibleRows holds the same BoundedParam instances as allRows, so edits made while filtered
     * survive a filter change.
     */
    private transient List<BoundedParam> allRows;
    private transient List<BoundedParam> visibleRows;


    public ZonalParameterTableModel(final Basin basin, final List<ZoneControlPointRow> zones, final ObjectiveType errorType) {
        this.basin = basin;
        this.zones = zones;
        this.errorType = errorType;

        buildRows();
    }

    /**
     * Builds a view of the parameters for each zone and its associated control point.
     * Filters them, depending on the associated objective function type (flow / snow error).
     *
     */
    private void buildRows() {
        // Build the view of parameters.
        this.allRows = new ArrayList<>();

        // Load the subbasin (zone) parameters.
        for (ZoneControlPointRow zcp : this.zones) {
            // Zones keep list order, and names are sorted within each zone. For example, zones
            // with 3 and 2 matching parameters give 5 rows, with the first zone's 3 first. Each
            // zone name must resolve to an element in the basin.
            List<String> params = this.basin.getElement(zcp.getZoneName()).getParameters().stream()
                .filter(ErrorTypeFilters.forErrorType(this.errorType))
                .map(param -> param.getName(true))
                .sorted()
                .toList();
            for (String param : params) {
                // Every row starts unchecked, with bounds "0.33" and "3.0" kept as text.
                final BoundedParam boundedParam = new ZonalParameterBuilder()
                    .withIncluded(false)
                    .withZoneId(zcp.getZoneName())
                    .withControlPointId(zcp.getPointName())
                    .withParameterId(param)
                    .withMinimum("0.33")
                    .withMaximum("3.0")
                    .build();
                this.allRows.add(boundedParam);
            }
        }

        // Must exist before applyFilter, which clears it first.
        this.visibleRows = new ArrayList<>();
        this.applyFilter(null, null);
    }

    /**
     * A null argument sets no limit on that field, and both null shows every row. Matching uses
     * exact, case-sensitive equals.
     */
    public void applyFilter(final String zoneId, final String parameterId) {
        this.visibleRows.clear();
        if (zoneId == null && parameterId == null) {
            this.visibleRows.addAll(this.allRows);
        } else {
            this.allRows.forEach(param -> matches(zoneId, parameterId, param));
        }
        fireTableDataChanged();
    }

    private void matches(final String zoneId, final String parameterId, final BoundedParam param) {
        final boolean z = zoneId == null || param.getZoneId().equals(zoneId);
        final boolean p = parameterId == null || param.getParameterId().equals(parameterId);
        if (z && p) {
            this.visibleRows.add(param);
        }
    }


    @Override
    public int getRowCount() {
        return visibleRows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    /**
     * Both getters return the live lists. Changes made through them fire no table events.
     */
    public List<BoundedParam> getAllRows() {
        return allRows;
    }

    public List<BoundedParam> getVisibleRows() {
        return visibleRows;
    }

    /**
     * @param row Row from which to obtain a value.
     * @param column Column from which to obtain a value.
     * @return Value corresponding to the cell in the row / column of the table.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Object value;
        // row indexes visibleRows, not allRows.
        BoundedParam parm = this.visibleRows.get(row);
        switch (column) {
            case 0 -> value = parm.isIncluded();
            case 1 -> value = parm.getZoneId();
            case 2 -> value = parm.getControlPointId();
            case 3 -> value = parm.getParameterId();
            case 4 -> value = parm.getMinimum();
            case 5 -> value = parm.getMaximum();
            default -> value = null;
        }
        return value;
    }


    /**
     * Updates the underlying model when a cell value is changed via the user interface
     *
     * @param value New value
     * @param row Row which was modified.
     * @param column Column which was modified.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {

        // Can't update row if no value is provided.
        if (row < 0 || value == null) {
            // Only negative rows are rejected, so row must be below getRowCount.
            return;
        }

        BoundedParam param = this.visibleRows.get(row);
        switch (column) {

            // Zonal checkbox column can be edited!
            case 0 -> {
                if (value instanceof Boolean included) {
                    param.setIncluded(included);
                }
            }

            // Minimum column can be edited.
            case 4 -> {
                // Min and max are stored as entered text. Non-String values are ignored and fire
                // no update.
                if (value instanceof String minimum) {
                    param.setMinimum(minimum);
                }
            }

            // Maximum column can be edited.
            case 5 -> {
                if (value instanceof String maximum) {
                    param.setMaximum(maximum);
                }
            }

            default -> {
                // No-Op operation for other columns.
                return;
            }
        }

        // Update the displayed row.
        fireTableCellUpdated(row, column);
    }


    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 0 is always editable, so ZonalParamCellRenderer always draws it enabled.
        return column == 0 || // Checkbox (Zone parameter selected?)
               column == 4 || // Min
               column == 5;   // Max
    }



}
