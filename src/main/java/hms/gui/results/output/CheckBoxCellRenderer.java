package hms.gui.results.output;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import hms.gui.table.BaseCellRenderer;

/**
 * Assumes the base renderer returns a JCheckBox and the table model is an OutputControlTableModel.
 */
class CheckBoxCellRenderer extends BaseCellRenderer {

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
