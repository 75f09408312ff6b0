/*
 * Edits a cell with a combo box rebuilt on every edit. The combo holds the none label, then each
 * zone name not already used, except that the cell's own current value is kept so it stays
 * selectable. For example, with zones A, B and C, where A and B are used, editing a cell that
 * holds A offers none, A and C.
 */
package hms.gui.table;

import hms.gui.basin.ZoneControlPointTableModel;
import hms.gui.widgets.SelectableComboBox;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class OptionListCellEditor extends DefaultCellEditor {

    private final ZoneControlPointTableModel options;
    private final SelectableComboBox<String> combo;

    public OptionListCellEditor(SelectableComboBox<String> combo, ZoneControlPointTableModel options){
        super(combo);
        this.combo = combo;
        this.options = options;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

        this.combo.removeAllItems();
        this.combo.addItem(ZoneControlPointTableModel.noneLabel);

        for (String opt : options.getZoneNames()) {
            if(options.getUsedNames().contains(opt) && !opt.equals(value))
                continue;
            this.combo.addItem(opt);
        }

        this.combo.setSelectedItem(value);

        return this.combo;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the combo's current item instead of the value the DefaultCellEditor delegate
        // would report.
        return combo.getSelectedItem();
    }
}
