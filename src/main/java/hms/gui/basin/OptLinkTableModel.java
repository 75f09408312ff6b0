package hms.gui.basin;

import hms.Messages;
import hms.model.forecast.BasinParameterEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model used for generating Zonal optimization links (rows).
 *
 * NOTE: This model uncouples the original BasinParameterEntry instances and the instances being
 *       modified and displayed in the table.
 */
public class OptLinkTableModel extends AbstractTableModel {
    /**
     * Held by reference, not copied. replaceItems clears and refills this same list, so it must be
     * mutable, and the caller sees the change.
     */
    private final List<BasinParameterEntry> sourceItems;
    private final String[] columnNames = new String[] {
            Messages.getString("ZonalOptLinkTable_OptTrial"),
            Messages.getString("ZonalOptLinkTable_ZoneConfig"),
            Messages.getString("ZonalOptLinkTable_TimeWindows"),
            Messages.getString("ZonalOptLinkTable_Compute") };
    private final Class<?>[] columnClasses = new Class<?>[] { String.class, String.class, Boolean.class, String.class };

    /**
     * One link per source entry, in source order. Edits here never reach the BasinParameterEntry
     * instances.
     */
    private transient List<ZonalOptLink> rows;

    public OptLinkTableModel(List<BasinParameterEntry> items) {
        this.sourceItems = items;
        rebuildRows();
    }

    /**
     * Converts a list of optimization parameters ({@link BasinParameterEntry}) into instances
     * of the class {@link ZonalOptLink}.  This has the effect of uncoupling the source
     * objects from those being displayed in the table.
     */
    private void rebuildRows() {

        this.rows = new ArrayList<>();
        for (BasinParameterEntry entry : this.sourceItems) {
            final ZonalOptLink link = new ZonalOptLinkBuilder()
                    .withOptimizationTrial(entry.getOptimizationTrial())
                    .withLinkName(entry.getLinkName())
                    .withTimeWindowsLinked(entry.isTimeWindowsLinked())
                    .build();
            this.rows.add(link);
        }
    }

    /**
     * Precondition: items must not be the list this model already holds. Clearing first would
     * leave nothing to add back.
     */
    void replaceItems(List<BasinParameterEntry> items) {
        this.sourceItems.clear();
        this.sourceItems.addAll(items);
        rebuildRows();
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return this.columnClasses[column];
    }

    /**
     * Returns the live list. Changes made through it fire no table events.
     */
    List<ZonalOptLink> getRows() {
        return this.rows;
    }

    /**
     * Column 3 and any unknown index read as null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Object value;
        final ZonalOptLink link = this.rows.get(row);
        switch (column) {
            case 0 -> value = link.getOptimizationTrial();
            case 1 -> value = link.getLinkName();
            case 2 -> value = link.isTimeWindowsLinked();
            default -> value = null;
        }
        return value;
    }

    /**
     * Only column 2 stores a value, and a non-Boolean value there is ignored without an update
     * event. Only negative rows are rejected, so row must be below getRowCount.
     */
    @Override
    public void setValueAt(Object newValue, int row, int column) {

        // Can't update row if no value is provided.
        if (row < 0 || newValue == null) {
            return;
        }

        final ZonalOptLink link = this.rows.get(row);
        switch (column) {
            // Time Windows checkbox column can be edited!
            case 2 -> {
                if (newValue instanceof Boolean included) {
                    link.setTimeWindowsLinked(included);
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
        return column == 2 || // Time Windows
                column == 3; // Compute
    }

    /**
     * Removes the displayed link only. sourceItems keeps its entry, so the next rebuildRows
     * recreates the link.
     */
    void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }
}
