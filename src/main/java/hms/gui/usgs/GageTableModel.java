package hms.gui.usgs;

import hms.gui.widgets.table.ChangeTrackingModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the import dialog's table: one {@link GageSite} for each gage chosen in the query
 * frame, in the order of the request's entries, with the DSS pathname parts, time zone, gage name
 * and DSS file that the import writes with. Sites whose import failed are marked as changed, so
 * that they can be told apart and corrected.
 */
@SuppressWarnings("serial")
class GageTableModel extends AbstractTableModel implements ChangeTrackingModel
{
    private final List<GageSite> sites = new ArrayList<>();
    private final Set<GageSite> failed = new HashSet<>();

    /**
     * @param dialog the import dialog; its request gives the gages
     */
    GageTableModel(ImportDialog dialog)
    {
        for (GageRecord entry : dialog.owner.getEntries())
        {
            sites.add(new GageSite(dialog, entry.getLocation()));
        }
    }

    @Override
    public int getRowCount()
    {
        return sites.size();
    }

    @Override
    public int getColumnCount()
    {
        return GageTable.COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return GageTable.COLUMN_NAMES[column];
    }

    /**
     * The site ID identifies the USGS location and stays as it is; every other cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column > 0;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        GageSite site = sites.get(row);
        return switch (column)
        {
            case 0 -> site.siteId;
            case 1 -> site.agency;
            case 2 -> site.siteName;
            case 3 -> site.parameterCode;
            case 4 -> site.source;
            case 5 -> site.timeZoneId;
            case 6 -> site.siteNumber;
            case 7 -> site.dssPath;
            default -> null;
        };
    }

    /**
     * Stores an edit as text; the time zone editor hands a zone code, kept by its name.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        GageSite site = sites.get(row);
        String text = Objects.toString(value, "");
        switch (column)
        {
            case 1 -> site.agency = text;
            case 2 -> site.siteName = text;
            case 3 -> site.parameterCode = text;
            case 4 -> site.source = text;
            case 5 -> site.timeZoneId = text;
            case 6 -> site.siteNumber = text;
            case 7 -> site.setDssPath(text);
            default -> {
                return;
            }
        }
        fireTableCellUpdated(row, column);
    }

    /**
     * Failed sites show as changed in every cell.
     */
    @Override
    public boolean isChanged(int row, int column)
    {
        return row >= 0 && row < sites.size() && failed.contains(sites.get(row));
    }

    /**
     * @return the sites, in the order of the rows
     */
    List<GageSite> getSites()
    {
        return sites;
    }

    /**
     * Marks the sites whose import failed, replacing the marks of an earlier import.
     *
     * @param failedSites the sites that failed
     */
    void markFailed(List<GageSite> failedSites)
    {
        failed.clear();
        failed.addAll(failedSites);
        fireTableDataChanged();
    }
}
