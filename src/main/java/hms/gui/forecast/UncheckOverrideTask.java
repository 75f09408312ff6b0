package hms.gui.forecast;

import hms.gui.table.EditableTableModel;
import hms.gui.table.CheckBoxValue;
import hms.model.data.DataPaths;

/**
 * A Task which does the real work for the ElementPanel. Clears the override
 * check box of an element that has no override left, as a loaded value, so the
 * row does not count as changed.
 */
class UncheckOverrideTask implements Runnable {

    final ElementPanel panel;
    final String elementName;

    UncheckOverrideTask(ElementPanel panel, String elementName) {
        this.panel = panel;
        this.elementName = elementName;
    }

    @Override
    public void run() {
        EditableTableModel model = (EditableTableModel) panel.overrideTable.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (DataPaths.getNameMatcher().equals(elementName, (String) model.getValueAt(row, 1))) {
                model.setOriginalValueAt(new CheckBoxValue(false), row, 0);
                model.setValueAt(new CheckBoxValue(false), row, 0);
                break;
            }
        }
    }
}
