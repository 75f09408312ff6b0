/*
 * Renders cells of the zonal parameter table, disabling those the model reports as not editable.
 */
package hms.gui.basin;

import hms.gui.table.BaseCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

class ZonalParamCellRenderer extends BaseCellRenderer {

    private final ZonalParameterTableModel model;

    ZonalParamCellRenderer(final ZonalParameterTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The enabled state follows isCellEditable. The cast below needs the base renderer to
        // return a JCheckBox; ZonalParamTable installs this renderer only on the Boolean include
        // column.
        component.setEnabled(model.isCellEditable(row, column));
        ((JCheckBox) component).setHorizontalAlignment(SwingConstants.CENTER);
        return component;
    }
}
