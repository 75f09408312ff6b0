/*
 * Draws plain text cells, greyed out when column 0 of the same row can't be edited.
 */
package hms.gui.results.output;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class EnabledCellRenderer extends DefaultTableCellRenderer {
    final OutputControls owner;

    EnabledCellRenderer(OutputControls dialog) {

        owner = dialog;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Column 0 is checked rather than the cell's own column, so the text columns follow the
        // state of that row's checkbox.
        c.setEnabled(table.getModel().isCellEditable(row, 0));

        return c;
    }

}
