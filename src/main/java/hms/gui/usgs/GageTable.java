package hms.gui.usgs;

import hms.Messages;
import hms.gui.element.file.DssFileCellEditor;
import hms.gui.element.file.DssFileEntry;
import hms.gui.widgets.GageChooserEditor;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.HeaderCellRenderer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;

/**
 * Table showing the sites selected in the query list for import into DSS.
 */
@SuppressWarnings("serial")
class GageTable extends BasinTable
{

    private static final String   SITE_ID_LABEL           = Messages.get("UsgsGageDataImport_SiteID");
    private static final String   PART_A_LABEL            = Messages.get("UsgsGageDataImport_PartA");
    private static final String   PART_B_LABEL            = Messages.get("UsgsGageDataImport_PartB");
    private static final String   PART_C_LABEL            = Messages.get("UsgsGageDataImport_PartC");
    private static final String   PART_F_LABEL            = Messages.get("UsgsGageDataImport_PartF");
    private static final String   TIME_ZONE_LABEL         = Messages.get("UsgsGageDataImport_TimeZone");
    private static final String   TIME_SERIES_GAGE_LABEL  = Messages.get("UsgsGageDataImport_TimeSeriesGage");
    private static final String   DSS_FILE_LABEL          = Messages.get("UsgsGageDataImport_DssFile");

    static final String[] COLUMN_NAMES = {
        SITE_ID_LABEL,
        PART_A_LABEL,
        PART_B_LABEL,
        PART_C_LABEL,
        PART_F_LABEL,
        TIME_ZONE_LABEL,
        TIME_SERIES_GAGE_LABEL,
        DSS_FILE_LABEL
    };
    /**
     * Both tooltip lookups index this array by model column, so its entries must follow the order
     * of COLUMN_NAMES.
     */
    static final String[] COLUMN_TOOLTIPS = {
        Messages.get("UsgsGageDataImport_SiteID_TT"),
        Messages.get("UsgsGageDataImport_PartA_TT"),
        Messages.get("UsgsGageDataImport_PartB_TT"),
        Messages.get("UsgsGageDataImport_PartC_TT"),
        Messages.get("UsgsGageDataImport_PartF_TT"),
        Messages.get("UsgsGageDataImport_TimeZone_TT"),
        Messages.get("UsgsGageDataImport_TimeSeriesGage_TT"),
        Messages.get("UsgsGageDataImport_DssFile_TT")
    };

    final ImportDialog dialog;

    GageTable(ImportDialog dialog)
    {
        super();
        this.dialog = dialog;

        // setModel creates the table columns, so it must come before the renderer loop below.
        setModel(new GageTableModel(dialog));

        /* Custom header renderer; every column gets a centered cell renderer */
        getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            TableColumn tc = columnModel.getColumn(i);
            // Each column gets its own centered renderer instance.
            BooleanCellRenderer rdr = new BooleanCellRenderer();
            rdr.setCentered(true);
            tc.setCellRenderer(rdr);
        }

        setGridVisible(false);
        setStriped(false);
        setWrapText(false);

        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setAutoCreateRowSorter(true);
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        return new GageTableHeader(this, columnModel);
    }

    @Override
    public String getToolTipText(MouseEvent ev)
    {
        Point p = ev.getPoint();
        // The view column is converted to a model column so tooltips follow columns that have been
        // moved. When the pointer is outside any column, the index is -1 and no tooltip is shown.
        int column = convertColumnIndexToModel(columnAtPoint(p));
        if ((column < 0) || (column >= COLUMN_TOOLTIPS.length))
        {
            return null;
        }
        return COLUMN_TOOLTIPS[column];
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        // The rows may be sorted, so the site is found at the row of the model.
        int modelRow = convertRowIndexToModel(row);
        TableColumnModel columnModel = getColumnModel();

        // Columns are identified by their header label, so these labels must stay distinct. The
        // column model gives the view position, which is compared with the view column.
        if (column == columnModel.getColumnIndex(TIME_ZONE_LABEL))
        {
            /* Lookup time zones in monitoring location associated with this site */
            List<GageRecord> locations = dialog.owner.getEntries();
            // The time zone choices come from the query frame's entry at the same model row. A new
            // editor is built for each edit.
            UsgsMonitoringLocation location = locations.get(modelRow)
                                                       .getLocation();
            List<UsgsTimeZoneCode> timeZones = location.getTimeZones();
            return new CellEditorAdapter(new TimeZoneComboBox(timeZones));
        }

        if (column == columnModel.getColumnIndex(TIME_SERIES_GAGE_LABEL))
        {
            /* Lookup existing time series gage for this site */
            GageSite site = getSiteModel()
                                .getSites()
                                .get(modelRow);
            // The chooser opens with the site's current gage name.
            return new GageChooserEditor(dialog, site.siteNumber);
        }

        if (column == columnModel.getColumnIndex(DSS_FILE_LABEL))
        {
            /* Edit the DSS file name */
            DssFileEntry record = getSiteModel()
                                      .getSites()
                                      .get(modelRow);
            DssFileCellEditor editor = new DssFileCellEditor(record);
            // Limits the file chooser to .dss files, matching the check in validateSites.
            editor.setExtensions(new String[] { "dss" });
            return editor;
        }

        return super.getCellEditor(row, column);
    }

    final GageTableModel getSiteModel()
    {
        // The cast relies on the model set in the constructor. Replacing the model with another
        // type breaks this method.
        return (GageTableModel)getModel();
    }

}
