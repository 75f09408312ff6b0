/*
 * Edits a cell with a combo box of zone names for one row, rebuilt on every edit. The combo holds
 * only the none label unless that row's column 0 in options holds another name, in which case the
 * selectable names follow. A null or empty cell value selects none.
 */
package hms.gui.table;

import hms.Messages;
import hms.gui.basin.ZoneControlPointTableModel;
import hms.gui.widgets.SelectableComboBox;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class ZonalOptionCellEditor extends DefaultCellEditor {

    /**
     * This editor reads its own none label from Messages; options' column 0 is compared against
     * this text.
     */
    private static final String noneLabel = Messages.get("ZonalOptWiz_Table_None");

    private final ZoneControlPointTableModel options;
    private final SelectableComboBox<String> combo;

    public ZonalOptionCellEditor(SelectableComboBox<String> combo,
                                 ZoneControlPointTableModel options){
        super(combo);
        this.combo = combo;
        this.options = options;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

        // The row index is used directly on options, so options must list rows in the table's
        // order. A non-String value in column 0 fails this cast.
        String h = (String) options.getValueAt(row, 0);

        this.combo.removeAllItems();
        this.combo.addItem(noneLabel);

        if (h != null && !h.equals(noneLabel)) {
            for (String opt : options.getSelectableNames()) {
                this.combo.addItem(opt);
            }
        }

        if(value != null && !value.toString().isEmpty()){
            this.combo.setSelectedItem(value);
        }else{
            this.combo.setSelectedItem(noneLabel);
        }

        return this.combo;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the combo's current item instead of the value the DefaultCellEditor delegate
        // would report.
        return combo.getSelectedItem();
    }
}
