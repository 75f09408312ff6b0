package hms.gui.usgs;

import hms.Messages;
import hms.gui.table.BasinTable;
import hms.gui.table.BooleanCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * This table presents all the data gathered for multiple monitoring locations.
 * It's an extension of a basin table that adds a select all/none header checkbox.
 */
@SuppressWarnings("serial")
class GageDataTable extends BasinTable
{
    private static final String optionLabel = Messages.getString("UsgsGageDataQuery_ImportOption");
    private static final String siteIdLabel = Messages.getString("UsgsGageDataQuery_ImportSiteId");
    private static final String siteNameLabel = Messages.getString("UsgsGageDataQuery_ImportSiteName");
    private static final String startTimeLabel = Messages.getString("UsgsGageDataQuery_ImportStartTime");
    private static final String endTimeLabel = Messages.getString("UsgsGageDataQuery_ImportEndTime");

    /**
     * Both arrays follow model column order. Tooltips are looked up by model index, and index 0 is
     * the checkbox column.
     */
    static final String[] columnNames = new String[]{
            optionLabel,
            siteIdLabel,
            siteNameLabel,
            startTimeLabel,
            endTimeLabel
    };

    static final String[] columnTooltips = new String[]{
            Messages.getString("UsgsGageDataQuery_ImportOption_TT"),
            Messages.getString("UsgsGageDataQuery_ImportSiteId_TT"),
            Messages.getString("UsgsGageDataQuery_ImportSiteName_TT"),
            Messages.getString("UsgsGageDataQuery_ImportStartTime_TT"),
            Messages.getString("UsgsGageDataQuery_ImportEndTime_TT")
    };


    GageDataTable()
    {
        // assign custom model
        final UsgsGageTableModel gtm = new UsgsGageTableModel();
        // Setting the model rebuilds the table columns from it, so the renderers below must be
        // attached after this call.
        setModel(gtm);

        // add custom header
        getTableHeader().setDefaultRenderer(new GageHeaderRenderer(gtm));

        // give every column a renderer that highlights editable cells
        final TableColumnModel tcm = this.getColumnModel();
        // Every column gets its own renderer instance. Column 0's is replaced further down by
        // CheckBoxCellRenderer.
        for(int i = 0; i < tcm.getColumnCount(); i++)
        {
            final TableColumn col = tcm.getColumn(i);
            final BooleanCellRenderer bcr = new BooleanCellRenderer();
            bcr.setHighlightEditable(true);
            col.setCellRenderer(bcr);
        }

        this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        this.setRowSelectionAllowed(false);
        this.setColumnSelectionAllowed(false);

        // support header checkboxes. We are basically building a custom header
        // with an embedded checkbox.
        final TableColumn tableColumn = this.getColumnModel().getColumn(0);
        final JCheckBox selectAll = new JCheckBox();
        selectAll.setText(optionLabel);
        selectAll.setHorizontalAlignment(SwingConstants.CENTER);
        // Stays disabled until the model listener finds at least one record with a location.
        selectAll.setEnabled(false);
        // Sets column 0 of every model row to the box state. What each row keeps depends on
        // UsgsGageTableModel.setValueAt.
        selectAll.addActionListener(
                e ->
                {
                    final boolean newState = selectAll.isSelected();
                    for (int row = 0; row < gtm.getRowCount(); row++)
                    {
                        gtm.setValueAt(newState, row, 0);
                    }
                });

        // Create a panel that will contain the checkbox in the table header
        final JPanel panel = new JPanel(new BorderLayout());
        // The header renderer returns this same panel on every paint, so it only shows the current
        // selectAll state. A rendered component gets no mouse events, so clicks are handled by
        // HeaderMouseListener.
        panel.add(selectAll, BorderLayout.CENTER);

        // make sure our panel "looks" like a default table header cell
        panel.setOpaque(true);
        panel.setForeground(UIManager.getColor("TableHeader.foreground"));
        panel.setBackground(UIManager.getColor("TableHeader.background"));
        panel.setFont(UIManager.getFont("TableHeader.font"));
        panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        // install the panel with the custom select all checkbox as the table header
        tableColumn.setHeaderRenderer(
                (table, value, isSelected, hasFocus, row, column) -> panel);

        // enable/disable the select-all checkbox whenever the data changes based
        // on whether data items are present.
        final JTableHeader header = getTableHeader();
        // invokeLater defers the refresh until the current event has finished, so the records it
        // reads are complete.
        gtm.addTableModelListener(
                (e) -> SwingUtilities.invokeLater(
                        () ->
                        {
                            // Enabled when any record has a location; an empty table leaves the
                            // box disabled.
                            final boolean enabled = gtm.records.stream()
                                    .anyMatch(GageRecord::hasLocation);
                            selectAll.setEnabled(enabled);

                            // translate validity corresponding to table importability
                            // to the checkbox state
                            final boolean selected = gtm.records.stream()
                                    .allMatch(GageRecord::isValid);
                            // Checked only when every record is valid. allMatch on an empty list
                            // is true, so an empty table shows the box checked but disabled.
                            selectAll.setSelected(selected);
                            header.repaint();
                        }));

        // listen for header clicks and flip the checkbox state accordingly
        header.addMouseListener(
                new HeaderMouseListener(this, selectAll, gtm, header));

        // and assign a rendering customized for tables to the checkboxes
        tableColumn.setCellRenderer(new CheckBoxCellRenderer());

        // assign a custom editor for checkboxes in the table
        final JCheckBox editor = new JCheckBox();
        editor.setHorizontalAlignment(SwingConstants.CENTER);
        tableColumn.setCellEditor(new CheckBoxCellEditor(editor));

        setAutoCreateRowSorter(true);
        // The cast holds because setAutoCreateRowSorter(true) installs a TableRowSorter.
        final TableRowSorter<?> sorter = (TableRowSorter<?>) getRowSorter();
        // Column 0 is not sortable, so a click on its header only toggles the checkboxes.
        sorter.setSortable(0, false);
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        // JTable calls this while it is being constructed; the header supplies per-column
        // tooltips.
        return new TooltipTableHeader(this, getColumnModel());
    }

    final UsgsGageTableModel getGageModel()
    {
        // The cast holds as long as only a UsgsGageTableModel is passed to setModel.
        return (UsgsGageTableModel) getModel();
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        String retVal = null;
        final int columnIndex = columnAtPoint(event.getPoint());
        final int modelIndex = convertColumnIndexToModel(columnIndex);
        // columnAtPoint returns -1 outside every column, and the conversion passes -1 through, so
        // no tooltip is shown.
        if (modelIndex >= 0 && modelIndex < columnTooltips.length)
        {
            retVal = columnTooltips[modelIndex];
        }
        return retVal;
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        if (!SwingUtilities.isRightMouseButton(event))
        {
            // right clicks are not passed on to the basin table
            super.mouseClicked(event);
        }
    }
}
