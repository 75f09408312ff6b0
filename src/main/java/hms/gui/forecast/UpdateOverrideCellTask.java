package hms.gui.forecast;

import hms.gui.table.EditableTableModel;
import hms.model.UncertaintyParameter;
import hms.model.data.DataPaths;

/**
 * A Task which does the real work for the ElementPanel. Shows an element's value
 * of a parameter in its override cell, as a loaded value, so the cell does not
 * count as changed.
 */
class UpdateOverrideCellTask implements Runnable {

    final ElementPanel panel;
    final UncertaintyParameter parameter;
    final String elementName;
    final String value;

    UpdateOverrideCellTask(ElementPanel panel, UncertaintyParameter parameter, String elementName, String value) {
        this.panel = panel;
        this.parameter = parameter;
        this.elementName = elementName;
        this.value = value;
    }

    @Override
    public void run() {
        int j = panel.indexOfParameter(parameter);
        if (j < 0) {
            return;
        }
        // Parameter j has its base value in column 2 + 2j and its override in the next one.
        int column = 3 + j * 2;
        panel.overrideTable.finishEditing(true);
        EditableTableModel model = (EditableTableModel) panel.overrideTable.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (DataPaths.getNameMatcher().equals(elementName, (String) model.getValueAt(row, 1))) {
                model.setOriginalValueAt(value, row, column);
                model.setValueAt(value, row, column);
                break;
            }
        }
    }
}
