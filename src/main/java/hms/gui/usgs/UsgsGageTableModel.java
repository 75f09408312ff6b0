package hms.gui.usgs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the query frame's table: one row for each gage that a query found, with a check box
 * that chooses it for import, the site ID and name and the first and last time of its data.
 * <p>
 * Whatever the query was made from changes the answer, so any change of the query fields calls
 * {@link #refresh()}, which empties the table until the next query fills it.
 */
@SuppressWarnings("serial")
class UsgsGageTableModel extends AbstractTableModel
{
    /** The rows; a record's validity is the state of its check box. */
    final List<GageRecord> records = new ArrayList<>();

    @Override
    public int getRowCount()
    {
        return records.size();
    }

    @Override
    public int getColumnCount()
    {
        return GageDataTable.columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return GageDataTable.columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return column == 0 ? Boolean.class : String.class;
    }

    /**
     * Only the check box is editable, and only for a record that has a location to import.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 0 && records.get(row).hasLocation();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        GageRecord record = records.get(row);
        return switch (column)
        {
            case 0 -> record.isValid();
            case 1 -> record.getSiteId();
            case 2 -> record.getSiteName();
            case 3 -> record.getStartText();
            case 4 -> record.getEndText();
            default -> null;
        };
    }

    /**
     * Checks or unchecks a row; a record without a location stays unchecked.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        if (column == 0 && value instanceof Boolean checked)
        {
            records.get(row).setValid(checked);
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Drops the rows of the last query, since the query fields no longer match them.
     */
    void refresh()
    {
        records.clear();
        fireTableDataChanged();
    }

    /**
     * Shows the gages that a query found.
     *
     * @param found the records, in the order to show
     */
    void setRecords(List<GageRecord> found)
    {
        records.clear();
        records.addAll(found);
        fireTableDataChanged();
    }

    /**
     * @return true when the table shows the answer of a query
     */
    boolean hasRows()
    {
        return !records.isEmpty();
    }

    /**
     * @return every row, checked or not
     */
    List<GageRecord> getSites()
    {
        return List.copyOf(records);
    }

    /**
     * @return the rows checked for import
     */
    List<GageRecord> getSelectedSites()
    {
        return records.stream().filter(GageRecord::isValid).toList();
    }
}
