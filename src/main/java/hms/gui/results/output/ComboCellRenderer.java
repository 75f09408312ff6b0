/*
 * Draws a table cell as a combo box of fixed choices. It greys the text when the cell can't be
 * edited and shows a duplicate hint as its tooltip when the model is an OutputControlTableModel.
 */
package hms.gui.results.output;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ComboCellRenderer extends JComboBox<String> implements TableCellRenderer {

    private final String fallbackValue;

    ComboCellRenderer(String[] choices, String fallbackValue) {
        super(choices);
        this.fallbackValue = fallbackValue;

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // Null or the literal "Unknown" shows the fallback instead; OutputControls passes the name
        // of the compute's own time interval here.
        if (value == null || "Unknown".equals(value)) {
            value = fallbackValue;
        }
        setSelectedItem(value.toString());

        if (table != null && table.getModel() != null) {
            if (table.getModel().isCellEditable(row, column)) {
                setForeground(OutputControls.foregroundColor);
            } else {
                setForeground(OutputControls.disabledColor);
            }
            if (table.getModel() instanceof OutputControlTableModel model) {
                setToolTipText(model.getDuplicateHint(row));
            }
        }

        // The same component is returned for every cell, so each call must set the selection,
        // colour and tooltip again.
        return this;
    }
}
