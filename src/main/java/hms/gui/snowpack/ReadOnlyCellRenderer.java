/*
 * Renderer that paints cells the table's SnowpackTableModel reports as not editable gray on black
 * text, and gives editable cells the table's normal or selection colors.
 */
package hms.gui.snowpack;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import hms.gui.colors.GraphColor;

class ReadOnlyCellRenderer extends DefaultTableCellRenderer {
    final PairedDataEditor owner;

    ReadOnlyCellRenderer( PairedDataEditor owner ) {
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // The table's model must be a SnowpackTableModel, or this cast throws ClassCastException.
        SnowpackTableModel model = (SnowpackTableModel) table.getModel();
        if ( !model.isCellEditable( row, column ) ) {
            c.setBackground( GraphColor.GRAY.forCurrentTheme() );
            c.setForeground( GraphColor.BLACK.forCurrentTheme() );
        }
        else {
            // The parent class reuses one component for every cell, so colors are reset here or a
            // gray background would carry over to editable cells.
            c.setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
            c.setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
        }
        return c;
    }
}
