/*
 * Draws a cell as a combo box that shows only that cell's value, reusing one combo for every cell;
 * each call replaces the single item and copies the table's selected or normal background.
 */
package hms.gui.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ComboCellRenderer extends DefaultTableCellRenderer {

    private final JComboBox<String> combo = new JComboBox<>();

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        this.combo.removeAllItems();
        // A value of any type other than String fails this cast with ClassCastException.
        this.combo.addItem((String)value);

        if (isSelected)
            this.combo.setBackground(table.getSelectionBackground());
        else
            this.combo.setBackground(table.getBackground());

        return this.combo;
    }

}
