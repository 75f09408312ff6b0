/*
 * Draws the optimize icon as a 20-pixel button centered in each cell of the button column. The
 * same button, inside a GridBagLayout panel that keeps it at its preferred size in the middle of
 * the cell, is returned for every row. The panel takes the table's colors whatever the selection
 * state, so a selected row does not tint this cell.
 */
package hms.gui.basin;

import hms.Icons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class ZonalOptButtonRenderer extends JButton implements TableCellRenderer {

    private final Icon icon;
    private final JPanel panel;

    public ZonalOptButtonRenderer() {

        icon = Icons.getIcon("EX_Optimize");

        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        setEnabled(true);
        setMaximumSize(new Dimension(20, 20));
        setMinimumSize(new Dimension(20, 20));
        setPreferredSize(new Dimension(20, 20));

        this.panel = new JPanel(new GridBagLayout());
        this.panel.add(this);
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        setIcon(icon);

        this.panel.setBackground(table.getBackground());
        this.panel.setForeground(table.getForeground());

        return this.panel;
    }
}
