package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.optimization.ObjectiveType;
import hms.model.project.ElementType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Holds the data for the zone-to-point table.
 */
public class ZoneControlPointTableModel extends AbstractTableModel
        implements PropertyChangeListener {

    /**
     * String displayed for the "none" label.
     */
    public static final String noneLabel = Messages.getString("ZonalOptWiz_Table_None");
    /**
     * Model of the basin.
     */
    private final Basin basin;
    /**
     * The type of error that may be used.
     */
    private final ObjectiveType errorType;
    /**
     * The rows of the table.
     */
    private transient List<ZoneControlPointRow> zones;
    /**
     * List of zone names.
     */
    private List<String> zoneNames;
    /**
     * The zone names currently selected in the table.
     */
    private Set<String> usedNames;
    /**
     * The names of the table columns.
     */
    private final String[] columnNames = {
        Messages.getString("ZonalOptWiz_Table_Zone"),
        Messages.getString("ZonalOptWiz_Table_ControlPoint")
    };
    /**
     * The data types of the table columns.
     */
    private final Class<?>[] columnClasses = {
        String.class,
        String.class
    };

    /**
     * Class builder specifying basin and error.
     *
     * @param basin basin with zones and control points
     * @param errorType type of error to be used
     */
    public ZoneControlPointTableModel(Basin basin, ObjectiveType errorType) {
        this.basin = basin;
        this.errorType = errorType;

        // Builds one row per zone of the basin; a null basin gives an empty table.
        loadZones();
    }

    private void loadZones() {
        zoneNames = new ArrayList<>();
        this.usedNames = new HashSet<>();
        List<ZoneElement> zoneElements = (basin != null ? basin.getZoneElements() : new ArrayList<>());
        for (ZoneElement zoneElem : zoneElements) {
            String name = zoneElem.getName();
            zoneNames.add(name);
        }

        zones = new ArrayList<>();
        // One row per zone, each starting with the none label in both cells; zone names are not
        // assigned to rows here.
        resetRows(zoneNames.size());
    }

    private void resetRows(int numRows) {
        // Create the rows and assign the default zone names and values
        zones.clear();
        for (int i = 0; i < numRows; i++) {
            zones.add(new ZoneControlPointRow(noneLabel, noneLabel));
        }

        // The model listens to every row. setZoneName and setPointName move this listener to the
        // replacement row.
        zones.forEach((row) -> {
            // listen for changes
            row.addPropertyListener(this);
        });
    }

    /**
     * Returns the list of zone names used to create the table.
     *
     * @return the list of zone names
     */
    public List<String> getZoneNames() {
        // Returns the live list, not a copy.
        return zoneNames;
    }

    /**
     * Returns the names of the zones that are used for assignment.
     *
     * @return the list of zones used for assignment
     */
    public Set<String> getUsedNames() {
        // Live set, updated by setZoneName as zones are picked or cleared.
        return usedNames;
    }

    /**
     * Returns the number of rows in the table.
     *
     * @return the number of rows
     */
    @Override
    public int getRowCount() {
        return zones.size();
    }

    /**
     * Returns the number of columns in the table.
     *
     * @return the number of columns
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    List<ZoneControlPointRow> getZones() {
        return zones;
    }

    /**
     * Returns the value for the given row and column.
     *
     * @param row the row location of the cell
     * @param col the column location of the cell
     *
     * @return the value to display
     */
    @Override
    public Object getValueAt(int row, int col) {
        Object value;

        // Throws IndexOutOfBoundsException for a row outside zero to row count minus one.
        ZoneControlPointRow data = zones.get(row);

        switch (col) {
            case 0:
                value = data.getZoneName();
                break;
            case 1:
                value = data.getPointName();
                break;
            default:
                // Only two columns exist; any other index yields null.
                value = null;
                break;
        }

        return value;
    }

    /**
     * Sets the value for the given row and column.
     *
     * @param value the value to update the cell
     * @param row the row of the cell
     * @param col the column of the cell
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        // A null value leaves the cell unchanged and fires no event.
        if (value == null) {
            return;
        }

        switch (col) {
            case 0:
                setZoneName(row, value.toString());
                break;
            case 1:
                setPointName(row, value.toString());
                break;
        }

        fireTableCellUpdated(row, col);
    }

    private void setZoneName(int row, String zoneName) {
        ZoneControlPointRow zone = zones.get(row);
        // Empty names and the none label are never kept in usedNames. Switching a row between two
        // zones removes the old name and adds the new one.
        String current = zone.getZoneName();

        // remove the previous name from the list of used names
        if (!current.isEmpty() && !current.equals(noneLabel)) {
            usedNames.remove(current);
        }

        // add a valid zone name to the list of used names
        if (!zoneName.isEmpty() && !zoneName.equals(noneLabel)) {
            usedNames.add(zoneName);
        }

        // replace the row with a new one holding the new zone name
        zone.removePropertyListener(this);
        // The old row stops notifying this model before it is dropped, so the list holds only rows
        // this model listens to.
        ZoneControlPointRow newZone = new ZoneControlPointRow(zoneName,
                zone.getPointName());
        newZone.addPropertyListener(this);

        zones.set(row, newZone);

        // refresh the control point cell of that row
        fireTableCellUpdated(row, 1);
    }

    private void setPointName(int row, String pointName) {
        ZoneControlPointRow zone = zones.get(row);
        // Rows are immutable, so a new row carries the unchanged zone name and the new point.
        zone.removePropertyListener(this);
        ZoneControlPointRow newZone = new ZoneControlPointRow(zone.getZoneName(),
                pointName);
        newZone.addPropertyListener(this);

        zones.set(row, newZone);
    }

    /**
     * Returns the column name of the given column index.
     *
     * @param col the index of the column
     *
     * @return the name of the column
     */
    @Override
    public String getColumnName(int col) {
        // Valid for columns 0 and 1 only; other indices throw ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    /**
     * Returns the class of the column with the given index.
     *
     * @param col the index of the column
     *
     * @return the class of the column (primitives wrapped)
     */
    @Override
    public Class<?> getColumnClass(int col) {
        // Same index range as getColumnName.
        return columnClasses[col];
    }

    /**
     * Determines if the cell is editable.
     *
     * @param rowIndex
     * @param colIndex
     *
     * @return {@code true} or {@code false}
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // both columns are editable
        return (colIndex == 0 || colIndex == 1);
    }

    /**
     * Returns the list of control points that can be selected.
     *
     * @return the control point list
     */
    public List<String> getSelectableNames() {
        List<String> elemNames = new ArrayList<>();

        // Requires a non-null basin, unlike loadZones.
        List<BasinElement> elements = basin.getNetwork().getElements(ElementType.UNSPECIFIED);

        // flow errors use elements with observed flow, SWE errors use subbasins
        if (errorType == ObjectiveType.FLOW_ERROR) {
            for (BasinElement elem : elements) {
                String elemName = elem.getName();
                if (elem.hasObservedFlow()) {
                    elemNames.add(elemName);
                }
            }
        } else if (errorType == ObjectiveType.SWE_ERROR) {
            for (BasinElement elem : elements) {
                // only subbasins are considered
                if (ElementType.SUBBASIN.equals(elem.getElementType())) {
                    // The cast holds because the element type was checked as subbasin just above.
                    Subbasin subbasin = (Subbasin) elem;
                    if (subbasin.hasObservedSwe()) {
                        elemNames.add(subbasin.getName());
                    }
                }
            }
        }

        // Objective types other than flow and SWE error get an empty list.
        return elemNames;
    }

    /**
     * Reacts to events fired when a row is changed.
     *
     * @param pce event being fired
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // only rows are being listened for changes
        this.fireTableDataChanged();
    }

}
