package hms.gui.usgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.table.JTableHeader;

/**
 * This mouse listener is added to the header of the GageDataTable in order to
 * allow mouse clicking on the header to change the state of the checkboxes in
 * the rows of the table.
 */
class HeaderMouseListener extends MouseAdapter
{
    final JCheckBox selectAllBox;
    final UsgsGageTableModel tableModel;
    final JTableHeader header;
    final GageDataTable table;


    /**
     * Constructor
     * @param table the gage table
     * @param selectAllBox the checkbox in the table header
     * @param tableModel the gage table model
     * @param header the gage table header
     */
    HeaderMouseListener(GageDataTable table, JCheckBox selectAllBox,
                        UsgsGageTableModel tableModel, JTableHeader header)
    {
        this.table = table;
        this.selectAllBox = selectAllBox;
        this.tableModel = tableModel;
        this.header = header;
    }

    /**
     * Mouse listener method.
     * If the table checkbox is enable, then switch its state and set the checkboxes
     * in the model the same as the header checkbox
     * @param event the mouse event
     */
    @Override
    public void mouseClicked(MouseEvent event)
    {
        // Clicks are ignored while the box is disabled, which means no record has a location.
        if (this.selectAllBox.isEnabled())
        {
            // Header and table share x coordinates, so this gives the view column under the click.
            // Column 0 is the leftmost column as displayed.
            int col = table.columnAtPoint(event.getPoint());
            if (col == 0)
            {
                final boolean oldState = selectAllBox.isSelected();
                final boolean newState = !oldState;
                // The model listener later resets the box from record validity, so the state that
                // lasts is the one the model reports.
                selectAllBox.setSelected(newState);
                for (int row = 0; row < tableModel.getRowCount(); row++)
                {
                    tableModel.setValueAt(newState, row, 0);
                }
                // The header shows only a painted image of the box, so it must be repainted to
                // show the new state.
                this.header.repaint();
            }
        }
    }
}
