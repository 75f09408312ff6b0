/*
 * Shows a basin's zonal parameter rows in a BasinTable. The constructor builds a
 * ZonalParameterTableModel from the basin, the zone and control point rows and the objective type,
 * installs it, then sets up columns, selection and layout. Column 0 holds the include checkbox,
 * with a header checkbox bound to the model; the other columns get text editors. Row insertion,
 * deletion and fill are turned off, and changeSelection keeps the zone, control point and
 * parameter columns from being selected.
 */
package hms.gui.basin;

import hms.gui.GuiUtils;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.CheckBoxHeaderRenderer;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.HeaderCellRenderer;
import hms.model.basin.Basin;
import hms.model.optimization.ObjectiveType;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * View class for {@link ZonalParameterTableModel}.
 *
 */
public class ZonalParamTable extends BasinTable {
    private final ZonalParameterTableModel model;

    public ZonalParamTable(final Basin basin, final List<ZoneControlPointRow> rows, final ObjectiveType type) {
        super();
        this.model = new ZonalParameterTableModel(basin, rows, type);
        // The model must be set before initColumns, which reads the columns that the new model
        // creates in the column model.
        setModel(this.model);
        initColumns();
    }

    private void initColumns() {
        // Set placement of header columns.
        JTableHeader header = getTableHeader();
        header.setDefaultRenderer(new HeaderCellRenderer());
        header.setReorderingAllowed(false);

        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setHeaderRenderer(new CheckBoxHeaderRenderer(this.model, getTableHeader()));
        columnModel.getColumn(0).setCellRenderer(new ZonalParamCellRenderer(this.model));

        // Left-aligned cell editors for the remaining columns.
        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            ClipboardTextField field = new ClipboardTextField();
            field.setHorizontalAlignment(SwingConstants.LEFT);
            column.setCellEditor(new CellEditorAdapter(field));
            column.setCellRenderer(new BooleanCellRenderer());
        }

        GuiUtils.resizeColumns(this);

        // Widen the checkbox column.
        TableColumn column = columnModel.getColumn(0);
        // Widening happens after resizeColumns has set the preferred widths, so the 24 pixels are
        // added to its result.
        column.setPreferredWidth(column.getPreferredWidth() + 24);

        configureSelection();
        configureLayout();

    }

    private void configureSelection() {
        setCellSelectionEnabled(true);
        setInsertRowsAllowed(false);
        setDeleteRowsAllowed(false);
        setFillAllowed(false);
    }

    private void configureLayout() {
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setCopyPasteEnabled(true);
        setFont(getFont());
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {

        // Don't select columns 1-3 (Zone / Control Point / Parameter)
        if (column == 1 || column == 2 || column == 3)
            return;

        // Clicks in columns 1 to 3 return before this call, so the selection stays where it was;
        // the model also makes those columns read-only.
        super.changeSelection(row, column, toggle, extend);
    }

    ZonalParameterTableModel getZonalModel() {
        return (ZonalParameterTableModel)getModel();
    }
}
