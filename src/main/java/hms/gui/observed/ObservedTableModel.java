package hms.gui.observed;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.table.ChangeTrackingModel;
import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backing the observed data assignment view: element name
 * plus the observed flow, stage and SWE gage of each element.
 */
class ObservedTableModel extends AbstractTableModel implements ChangeTrackingModel {
    private final List<ObservedRow> rows = new ArrayList<>();

    @Override public int getRowCount() { return rows.size(); }
    /**
     * Fixed layout: 0 name, 1 flow, 2 stage, 3 SWE.
     */
    @Override public int getColumnCount() { return 4; }

    @Override
    public Object getValueAt(int row, int col) {
        var r = rows.get(row);
        return switch (col) {
            case 0 -> r.name;
            case 1 -> r.flow;
            case 2 -> r.stage;
            // Non-subbasin rows show an empty string here, not EMPTY_SELECTION, whatever swe
            // holds.
            case 3 -> r.isSubbasin ? r.swe : "";
            default -> null;
        };
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        var r = rows.get(row);
        // A null value is stored as EMPTY_SELECTION, the same value rows load for blank gages.
        String s = value != null ? value.toString() : SelectableComboBox.EMPTY_SELECTION;
        switch (col) {
            case 1 -> r.flow = s;
            case 2 -> r.stage = s;
            case 3 -> r.swe = s;
            // Column 0 is not writable: no update and no event.
            default -> { return; }
        }
        fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The name column is never editable; the SWE column only for subbasins.
        if (col == 3) return rows.get(row).isSubbasin;
        return col == 1 || col == 2;
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case 0 -> Messages.getString("PM_ObservedData_ElementName");
            case 1 -> Messages.getString("PM_ObservedData_ObservedFlow");
            case 2 -> Messages.getString("PM_ObservedData_ObservedStage");
            case 3 -> Messages.getString("PM_ObservedData_ObservedSwe");
            default -> super.getColumnName(column);
        };
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) { return String.class; }

    /**
     * Rebuild every row from the given basin elements.
     */
    void setBasins(List<BasinElement> basins,
                   Set<String> flowGages, Set<String> stageGages, Set<String> sweGages) {
        rows.clear();
        // Each new row snapshots its loaded values, so change tracking restarts from here.
        basins.stream()
                .map(b -> new ObservedRow(b, flowGages, stageGages, sweGages))
                .forEach(rows::add);
        fireTableDataChanged();
    }

    /** Re-sort rows by element name. */
    void sortByName() {
        rows.sort((a, b) -> DataPaths.nameComparator().compare(a.name, b.name));
        fireTableDataChanged();
    }

    /** Re-sort rows by the given order. Rows not in {@code downstreamOrder} go last. */
    void sortByOrder(List<String> downstreamOrder) {
        Map<String, Integer> rank = new HashMap<>();
        // If a name repeats in the order list, its last index wins.
        for (int i = 0; i < downstreamOrder.size(); i++) rank.put(downstreamOrder.get(i), i);
        // Elements not in the given order go to the end
        rows.sort(Comparator.comparingInt(r -> rank.getOrDefault(r.name, Integer.MAX_VALUE)));
        fireTableDataChanged();
    }

    /** True when the cell's value differs from the one the row was loaded with. */
    @Override
    public boolean isChanged(int viewRow, int viewCol) {
        var r = rows.get(viewRow);
        return switch (viewCol) {
            case 1 -> r.flowChanged();
            case 2 -> r.stageChanged();
            case 3 -> r.sweChanged();
            default -> false;
        };
    }

    /** The basin element behind {@code row}. */
    BasinElement basinAt(int row) { return rows.get(row).basin(); }

    /** Snapshot of the rows whose values changed since they were loaded. */
    List<ObservedRow> changedRows() {
        // The list is unmodifiable but holds the live row objects.
        return rows.stream().filter(ObservedRow::hasChanges).toList();
    }
}
