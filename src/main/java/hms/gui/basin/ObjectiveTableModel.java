/*
 * Backs a five-column table of objective time windows. There is one row per named ObjectiveTarget,
 * holding its location and its start and end dates and times as formatted strings, plus one blank
 * row at the end for new entries. The model listens for property changes on each row it creates
 * and fires a full table refresh on any change from them. Edits, inserts and removals set a
 * modified flag that hasChanges reports. isValidEdit checks a row against the original targets,
 * not the other rows, for a reused location or a repeated start or end time.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.optimization.ObjectiveType;
import hms.model.objective.SearchMode;
import hms.util.DateFields;
import hms.util.DateTimes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the time window table in the objective panel.
 */
class ObjectiveTableModel extends AbstractTableModel
        implements hms.gui.Disposable,
        PropertyChangeListener
{
    /**
     * The targets the rows are built from; this model reads them but does not change them.
     */
    private final transient List<hms.model.objective.ObjectiveTarget> timeWindows;
    /**
     * Editable rows built from the targets plus the trailing blank row; the model registers itself
     * on each row it adds.
     */
    private final transient List<ObjectiveRow> rows;
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private ObjectiveType dataSource;
    /**
     * Kept for callers through the getter and setter; no logic in this model depends on it.
     */
    private SearchMode searchType = SearchMode.SINGLE_SEARCH;

    /** Set by an edit of the rows, cleared when they are built again from the targets. */
    private boolean modified;

    ObjectiveTableModel(List<hms.model.objective.ObjectiveTarget> timeWindows)
    {
        this.timeWindows = timeWindows;

        this.rows = new ArrayList<>();
        rebuildRows();
        this.columnNames = new String[]{
                Messages.getString("OptimizationObjective_Location_L"),
                DateTimes.normalizeDates(Messages.getString("OptimizationObjective_StartDate_L")),
                Messages.getString("OptimizationObjective_StartTime_L"),
                DateTimes.normalizeDates(Messages.getString("OptimizationObjective_EndDate_L")),
                Messages.getString("OptimizationObjective_EndTime_L")
        };

        this.columnClasses = new Class[]{
                String.class,
                String.class,
                String.class,
                String.class,
                String.class
        };
    }

    String[] getColumnNames()
    {
        return columnNames;
    }

    private void rebuildRows()
    {
        // Old rows lose this listener before being dropped, and the modified flag resets because
        // the rows again mirror the targets.
        clearRows();
        modified = false;

        for(hms.model.objective.ObjectiveTarget window : timeWindows)
        {
            final String name = window.getElementName();
            final LocalDateTime start = window.getStartTime();
            final String startDate = DateTimes.formatDatePart(start);
            final String startTime = DateTimes.formatLocalHourMinute(start);
            final LocalDateTime end = window.getEndTime();
            final String endDate = DateTimes.formatDatePart(end);
            final String endTime = DateTimes.formatLocalHourMinute(end);

            // A target without an element name produces no row, though its times are still
            // formatted first.
            if(name != null)
                rows.add(new ObjectiveRow(name, startDate, startTime, endDate, endTime));
        }
        rows.add(newBlankRow());
        // Registered after all rows are added, so building the rows fires no change events through
        // this model.
        rows.forEach(v -> v.addPropertyChangeListener(this));
    }

    public void refresh()
    {
        // Keeps the current rows and notifies the table that their data may have changed.
        fireTableDataChanged();
    }

    public boolean isValidEdit(int rowIndex, int columnIndex)
    {
        final ObjectiveRow row = rows.get(rowIndex);
        // The blank entry row is never a valid edit.
        if(row.isBlank()) return false;
        switch(columnIndex)
        {
            // Location check: the edit is invalid if any target already has this row's name.
            // Example: with targets named A and B, a row named A fails and a row named C passes.
            case 0:
                //ensure name is not already used by an existing target
                return timeWindows.stream().noneMatch(v -> Objects.equals(v.getElementName(), row.getName()));
            case 1:
            case 2:
            {
                //exclude duplicate date pairs
                final DateFields dateFields = DateFields.create();
                // Start date or time check: the row's date and time strings are parsed together,
                // and an unparsable pair is invalid. Otherwise the edit fails only if a target
                // with the same name starts at exactly that moment.
                dateFields.setDate(row.getStartDate());
                dateFields.setTime(row.getStartTime());
                final LocalDateTime start = dateFields.toDateTime();
                if(start == null) return false;
                return timeWindows.stream()
                        .filter(v -> Objects.equals(v.getElementName(), row.getName()))
                        .noneMatch(v -> v.getStartTime().isEqual(start));
            }
            case 3:
            case 4:
            {
                //exclude duplicate date pairs
                final DateFields dateFields = DateFields.create();
                // The end columns follow the same rule against the targets' end times.
                dateFields.setDate(row.getEndDate());
                dateFields.setTime(row.getEndTime());
                final LocalDateTime end = dateFields.toDateTime();
                if(end == null) return false;
                return timeWindows.stream()
                        .filter(v -> Objects.equals(v.getElementName(), row.getName()))
                        .noneMatch(v -> v.getEndTime().isEqual(end));
            }
            default:
                throw new IllegalStateException("Unexpected value: " + columnIndex);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any property change on any listened row redraws the whole table rather than a single
        // cell.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return columnClasses[columnIndex];
    }

    /**
     * Returns the live list itself, so changes made through it bypass listener registration, the
     * modified flag and table events.
     */
    List<ObjectiveRow> getRows()
    {
        return rows;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        final ObjectiveRow row = rows.get(rowIndex);
        final String ans;
        switch(columnIndex)
        {
            case 0:
                ans = row.getName();
                break;
            case 1:
                ans = row.getStartDate();
                break;
            case 2:
                ans = row.getStartTime();
                break;
            case 3:
                ans = row.getEndDate();
                break;
            case 4:
                ans = row.getEndTime();
                break;
            default:
                // Unknown columns read as an empty string here, while setValueAt throws for them.
                ans = "";
                break;
        }
        return ans;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        final String s = aValue.toString();
        // Choosing the localized no-location entry is ignored entirely: no row changes and
        // modified stays as it was.
        if(s.equals(Messages.getString("OptimizationObjective_Location_None")))
            return;

        final ObjectiveRow row = rows.get(rowIndex);
        switch(columnIndex)
        {
            case 0:
                row.setName(s);
                break;
            case 1:
                row.setStartDate(s);
                break;
            case 2:
                row.setStartTime(s);
                break;
            case 3:
                row.setEndDate(s);
                break;
            case 4:
                row.setEndTime(s);
                break;
            default:
                throw new IllegalStateException("Unexpected column index: " + columnIndex);
        }

        // After any accepted edit, a new blank row is appended if the last row is no longer blank,
        // for example after a location is typed into the entry row.
        modified = true;
        ensureTrailingBlankRow();
    }

    private static ObjectiveRow newBlankRow()
    {
        return new ObjectiveRow("", "", "",
            "", "");
    }

    private void ensureTrailingBlankRow()
    {
        // When the list is empty a blank row is added, and that row then passes the check below,
        // so one call adds at most one row.
        if(rows.isEmpty())
        {
            final ObjectiveRow row = newBlankRow();
            row.addPropertyChangeListener(this);
            rows.add(row);
        }
        final ObjectiveRow last = rows.getLast();
        if(!last.isBlank())
        {
            final ObjectiveRow row = newBlankRow();
            row.addPropertyChangeListener(this);
            rows.add(row);
        }
    }

    void insertRow(int rowIndex)
    {
        final ObjectiveRow row = newBlankRow();
        row.addPropertyChangeListener(this);
        // List.add shifts the row at rowIndex and the later rows down; an index above the row
        // count throws IndexOutOfBoundsException.
        rows.add(rowIndex, row);
        modified = true;
        fireTableDataChanged();
    }

    void removeRow(int rowIndex)
    {
        // Indexes at or past the row count are ignored. The trailing blank row is not re-added
        // here; ensureTrailingBlankRow runs only from setValueAt.
        if(getRowCount() > rowIndex)
        {
            this.rows.remove(rowIndex);
            modified = true;
            fireTableDataChanged();
        }
    }

    /**
     * @return true when a row was edited, added or removed since the rows were built
     */
    boolean hasChanges()
    {
        return modified;
    }

    /**
     * Stops listening to the rows and drops them.
     */
    @Override
    public void dispose()
    {
        clearRows();
    }

    private void clearRows()
    {
        rows.forEach(v -> v.removePropertyChangeListener(this));
        rows.clear();
    }

    void setDataSource(ObjectiveType dataSource)
    {
        this.dataSource = dataSource;
    }

    ObjectiveType getDataSource()
    {
        return dataSource;
    }

    void setSearchType(SearchMode searchType)
    {
        this.searchType = searchType;
    }

    SearchMode getSearchType()
    {
        return searchType;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // the location column is always editable; the time columns depend on the data source
        if(columnIndex == 0) return true;
        // Time columns need setDataSource to have been called; they are editable only while the
        // data source reports a statistic.
        return dataSource.isStatistic();
    }
}
