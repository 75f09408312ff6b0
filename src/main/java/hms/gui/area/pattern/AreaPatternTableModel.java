/*
 * Backs the area pattern table with a list of AreaPatternEntry rows loaded from the storm's
 * area-dependent pattern, if it has one. The model listens to every entry it holds and redraws the
 * whole table on any entry change. An entry leaving the list, or every entry on dispose, is
 * unregistered first. After loading, an edit or a deletion, a blank entry is appended whenever the
 * last row is not empty, so the grid keeps a row for new input. getPatterns and isModified turn
 * the rows into AreaPattern objects for storing and comparing.
 */
package hms.gui.area.pattern;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.widgets.table.ChangeTracking;
import hms.model.met.depthArea.AreaDependentPattern;
import hms.model.met.depthArea.AreaPattern;
import hms.model.met.depthArea.StormPattern;
import hms.model.met.depthArea.HypotheticalStorm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backing {@link AreaPatternTable}. Holds one
 * {@link AreaPatternEntry} per row and keeps a blank row at the end
 * of the list for new input.
 */
class AreaPatternTableModel extends AbstractTableModel implements Disposable, ChangeTracking,
        PropertyChangeListener {

    private final List<AreaPatternEntry> entries = new ArrayList<>();
    private final String[] columnNames = new String[2];
    private final Class<?>[] columnClasses;
    /**
     * Must be set before initColumnNames runs, since that method reads it to pick the area header.
     */
    private final int unitSystem;
    /**
     * When this is not an AreaDependentPattern, the table starts with only the blank row, and
     * isModified compares against an empty list.
     */
    private final transient StormPattern stormMethod;

    private AreaPatternTableModel(HypotheticalStorm storm) {
        this.unitSystem = storm.getUnitSystem();
        this.stormMethod = storm.getStormMethod();

        initColumnNames();
        columnClasses = new Class[] {
                String.class, String.class
        };
        loadEntries();
    }

    static AreaPatternTableModel create(HypotheticalStorm storm) {
        return new AreaPatternTableModel(storm);
    }

    private void initColumnNames() {
        // unit system 1 selects US customary units
        if (unitSystem == 1) {
            columnNames[0] = Messages.get("Hypothetical_AreaDependent_AreaUS");
        } else {
            columnNames[0] = Messages.get("Hypothetical_AreaDependent_AreaSI");
        }
        columnNames[1] = Messages.get("Hypothetical_AreaDependent_Pattern");
    }

    private void loadEntries() {
        clearEntries();

        if (stormMethod instanceof AreaDependentPattern areaStorm) {
            for (AreaPattern pattern : areaStorm.getPatterns()) {
                AreaPatternEntry entry = AreaPatternEntry.create(pattern);
                entry.addPropertyListener(this);
                entries.add(entry);
            }
        }

        addBlankRowIfNeeded();
    }

    private void addBlankRowIfNeeded() {
        // The isEmpty check short-circuits, so lastIndex is never reached on an empty list. Both
        // an empty list and a non-empty last row get a new, listened-to blank entry.
        if(entries.isEmpty() || !entries.get(lastIndex()).isEmpty()) {
            var blankEntry = AreaPatternEntry.createEmpty();
            blankEntry.addPropertyListener(this);
            entries.add(blankEntry);
            fireTableDataChanged();
        }
    }

    private int lastIndex() {
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("can't perform on an empty list");
        }
        return entries.size() - 1;
    }

    void deleteRow(int row) {
        // The listener is removed so the dropped entry no longer causes redraws. Deleting the
        // only, blank row leaves the list empty, and the call below puts a fresh blank back.
        var entry = entries.remove(row);
        entry.removePropertyListener(this);
        fireTableDataChanged();
        addBlankRowIfNeeded();
    }

    /**
     * Unlike deleteRow and setValueAt, no trailing-blank check runs here; the inserted entry is
     * itself blank.
     */
    void insertRow(int index) {
        var newEntry = AreaPatternEntry.createEmpty();
        newEntry.addPropertyListener(this);
        entries.add(index, newEntry);
        fireTableDataChanged();
    }

    private void clearEntries() {
        entries.forEach(i -> i.removePropertyListener(this));
        entries.clear();
    }

    @Override
    public void dispose() {
        clearEntries();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The source entry is not looked up; every change redraws all rows.
        fireTableDataChanged();
    }

    /**
     * Commits a cell edit to the row's entry and appends a blank row if
     * the last row is no longer empty, keeping the grid ready for input.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        AreaPatternEntry entry = entries.get(rowIndex);

        // aValue must be non-null because toString is called on it. Columns other than 0 and 1
        // change nothing but still reach the blank-row check.
        if(0 == columnIndex) {
            entry.setArea(aValue.toString());
        }
        if(1 == columnIndex) {
            entry.setPatternName(aValue.toString());
        }

        addBlankRowIfNeeded();
    }

    @Override
    public boolean isModified(int row, int colIndex) {
        // Changes are judged against the entry's source pattern. For a blank row that source text
        // is the empty string, so an untouched blank row reports unmodified.
        AreaPatternEntry entry = entries.get(row);

        boolean isModified ;
        switch (colIndex) {
            case 0 -> isModified = entry.isAreaChanged();
            case 1 -> isModified = entry.isPatternNameChanged();
            // Columns beyond the two known ones always report modified.
            default -> isModified = true ;
        }

        return isModified;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AreaPatternEntry entry = entries.get(rowIndex);

        if(0 == columnIndex) {
            return entry.getArea();
        }
        if(1 == columnIndex) {
            return entry.getPatternName();
        }
        return null;
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Compares the valid patterns of the rows with the storm's, in area order, the way the editor
     * does before it stores them.
     *
     * @return true when applying the rows would change the storm's patterns
     */
    boolean isModified() {
        Comparator<AreaPattern> byArea = Comparator.comparing((AreaPattern item) -> item.getArea().getValue());
        // Both lists are copied into ArrayLists because getPatterns returns an unmodifiable list,
        // which sort would reject. Sorting a copy also leaves the storm's own list in its order.
        List<AreaPattern> edited = new ArrayList<>(getPatterns());
        List<AreaPattern> stored = new ArrayList<>();
        if (stormMethod instanceof AreaDependentPattern areaStorm) {
            stored.addAll(areaStorm.getPatterns());
        }
        edited.sort(byArea);
        stored.sort(byArea);
        // List equality compares element by element with AreaPattern.equals. So rows holding B at
        // 20 then A at 10 equal stored A at 10 then B at 20 once both are sorted by area.
        return !edited.equals(stored);
    }

    /**
     * Collects the entries that build into a valid pattern.
     * @return the valid patterns, row order preserved.
     */
    List<AreaPattern> getPatterns() {
        List<AreaPattern> list = new ArrayList<>();
        for (AreaPatternEntry entry : entries) {
            // Every row is built, the trailing blank one included. Rows whose pattern is not valid
            // are left out without notice, so the result can be shorter than getRowCount.
            AreaPattern pattern = entry.buildPattern();
            if(pattern.isValid()) {
                list.add(pattern);
            }
        }
        return List.copyOf(list);
    }
}
