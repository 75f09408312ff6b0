package hms.gui.components;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses, in a table of subbasins, the subbasin that takes the infiltration of a row: the
 * choices are the subbasins of the table's first column, read each time the list opens.
 */
public class InfiltrationSubbasinComboBox extends SelectableComboBox<String> {

   /**
    * Create the combo box; it fills its list from the table it edits.
    */
   public InfiltrationSubbasinComboBox() {
      addPopupMenuListener(new PopupMenuListener() {
         @Override
         public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            reload();
         }

         @Override
         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Nothing to do when the list closes.
         }

         @Override
         public void popupMenuCanceled(PopupMenuEvent e) {
            // Nothing to do when the list is cancelled.
         }
      });
   }

   /**
    * Fill the list with the subbasin names of the table, keeping the selection.
    */
   private void reload() {
      JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, this);
      if (table == null) {
         return;
      }
      Object selected = getSelectedItem();
      Set<String> names = new LinkedHashSet<>();
      for (int row = 0; row < table.getModel().getRowCount(); row++) {
         Object name = table.getModel().getValueAt(row, 0);
         if (name != null) {
            names.add(name.toString());
         }
      }
      if (selected != null) {
         names.add(selected.toString());
      }
      setModel(new DefaultComboBoxModel<>(names.toArray(String[]::new)));
      setSelectedItem(selected);
   }
}
