package hms.gui.results.output;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import hms.gui.table.BooleanCellRenderer;

/**
 * Assumes the table model is an OutputControlTableModel; the base renderer draws its true or false
 * values as a JCheckBox.
 */
class CheckBoxCellRenderer extends BooleanCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Rows that cannot be edited show a disabled checkbox, and the row's warning appears as
        // the tooltip.
        c.setEnabled(table.getModel().isCellEditable(row, column));
        ((JCheckBox) c).setHorizontalAlignment(JCheckBox.CENTER);
        ((JCheckBox) c).setToolTipText(((OutputControlTableModel) table.getModel()).getWarningAt(row));
        return c;
    }

}
