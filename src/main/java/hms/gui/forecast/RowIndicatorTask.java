package hms.gui.forecast;

import hms.gui.table.BasinTable;
import hms.gui.table.EditableTableModel;
import hms.gui.table.CheckBoxValue;

/**
 * A Task which does the real work for the ElementPanel. Makes a row's override
 * check box tell whether the element is overridden, as a loaded value, and
 * repaints the table.
 */
class RowIndicatorTask implements Runnable {

    final ElementPanel panel;
    final BasinTable table;
    final int row;
    final boolean overridden;

    RowIndicatorTask(ElementPanel panel, BasinTable table, int row, boolean overridden) {
        this.panel = panel;
        this.table = table;
        this.row = row;
        this.overridden = overridden;
    }

    @Override
    public void run() {
        EditableTableModel model = (EditableTableModel) table.getModel();
        // The row may be gone when the zone's element list was reloaded meanwhile.
        if (row >= 0 && row < model.getRowCount()
                && model.getValueAt(row, 0) instanceof CheckBoxValue box && box.isChecked() != overridden) {
            model.setOriginalValueAt(new CheckBoxValue(overridden), row, 0);
            model.setValueAt(new CheckBoxValue(overridden), row, 0);
        }
        table.repaint();
    }
}
