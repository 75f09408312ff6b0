/*
 * Edits a table cell through a combo box of fixed string choices, and makes the box show the
 * cell's current value when editing starts.
 */
package hms.gui.results.output;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

class ComboCellEditor extends DefaultCellEditor {

    ComboCellEditor(String[] items) {
        super(new JComboBox<>(items));

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The match is by text, so the value's toString must equal one of the items; a null value
        // keeps the default selection.
        if (c instanceof JComboBox && value != null) {
            ((JComboBox<?>) c).setSelectedItem(value.toString());
        }
        return c;
    }
}
