/*
 * Brings column 1 of the owner's monthly table in line with the current path names. It installs a
 * fresh popup combo editor listing those paths, then checks rows 0 through 11 and replaces any
 * value not among the paths with the first path. Each run builds a new editor, so the combo
 * choices match the list fetched at the start of that run.
 */
package hms.gui.basin;

import hms.gui.table.CellEditorAdapter;
import hms.gui.table.EditableTableModel;
import hms.gui.table.PopupComboBox;

import java.util.Vector;

import javax.swing.table.TableColumn;

class RefreshTableColumnTask implements Runnable {
    final UncertaintyParameterEditor owner;

    RefreshTableColumnTask(UncertaintyParameterEditor parent) {
        this.owner = parent;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        Vector<String> paths = owner.getPathNames();
        TableColumn column = owner.monthlyTable.getColumnModel().getColumn(1);

        PopupComboBox<String> comboBox = new PopupComboBox<>(paths);

        column.setCellEditor(new CellEditorAdapter(comboBox));

        // The model is cast to EditableTableModel and must have at least twelve rows, indices 0 to
        // 11, since each one is read below.
        EditableTableModel ta = (EditableTableModel) owner.monthlyTable.getModel();
        

         // A cell whose value is not in the list, including null, is reset to paths.get(0); with
         // an empty path list that call throws IndexOutOfBoundsException.
         if (!paths.contains((String)ta.getValueAt(0, 1) )) {
             ta.setValueAt(paths.get(0), 0, 1);
         }
         if (!paths.contains((String)ta.getValueAt(1, 1) )) {
             ta.setValueAt(paths.get(0), 1, 1);
         }
         if (!paths.contains((String)ta.getValueAt(2, 1) )) {
             ta.setValueAt(paths.get(0), 2, 1);
         }
         if (!paths.contains((String)ta.getValueAt(3, 1) )) {
             ta.setValueAt(paths.get(0), 3, 1);
         }
         if (!paths.contains((String)ta.getValueAt(4, 1) )) {
             ta.setValueAt(paths.get(0), 4, 1);
         }
         if (!paths.contains((String)ta.getValueAt(5, 1) )) {
             ta.setValueAt(paths.get(0), 5, 1);
         }
         if (!paths.contains((String)ta.getValueAt(6, 1) )) {
             ta.setValueAt(paths.get(0), 6, 1);
         }
         if (!paths.contains((String)ta.getValueAt(7, 1) )) {
             ta.setValueAt(paths.get(0), 7, 1);
         }
         if (!paths.contains((String)ta.getValueAt(8, 1) )) {
             ta.setValueAt(paths.get(0), 8, 1);
         }
         if (!paths.contains((String)ta.getValueAt(9, 1) )) {
             ta.setValueAt(paths.get(0), 9, 1);
         }
         if (!paths.contains((String)ta.getValueAt(10, 1) )) {
             ta.setValueAt(paths.get(0), 10, 1);
         }
         if (!paths.contains((String)ta.getValueAt(11, 1) )) {
             ta.setValueAt(paths.get(0), 11, 1);
         }
    }
}
