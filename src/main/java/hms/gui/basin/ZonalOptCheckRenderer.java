/*
 * Renders the checkbox column through BooleanCellRenderer, then greys out cells the table model
 * says cannot be edited, uses the table's colors whatever the selection state, and centers the
 * box.
 */
package hms.gui.basin;

import hms.gui.table.BooleanCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

class ZonalOptCheckRenderer extends BooleanCellRenderer {


    private final OptLinkTableModel model;

    ZonalOptCheckRenderer(OptLinkTableModel model) {
        setOpaque(true);
        this.model = model;
    }

    @Override public Component getTableCellRendererComponent(
            JTable table,
            Object obj,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col) {

        Component renderer = super.getTableCellRendererComponent(table,obj,isSelected,hasFocus,row,col);

        // Enabled state follows OptLinkTableModel.isCellEditable for this row and column. The cast
        // below requires the superclass to return a JCheckBox.
        renderer.setEnabled(model.isCellEditable(row, col));
        renderer.setBackground(table.getBackground());
        renderer.setForeground(table.getForeground());
        ((JCheckBox) renderer).setHorizontalAlignment(SwingConstants.CENTER);

        return renderer;
    }

}
