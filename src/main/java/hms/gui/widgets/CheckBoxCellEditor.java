package hms.gui.widgets;

import hms.gui.CheckableItem;
import hms.gui.ItemChangeListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * CheckBoxCellEditor is a cell editor which allows the user to
 * check/uncheck check boxes in a JTable. The cell value is a CheckableItem
 * whose checked state is shown by the checkbox.
 *
 */
public class CheckBoxCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

   /* The checkbox being used to renderer the value. */
   public JCheckBox checkBox = new JCheckBox();

   /*
    * This is the current item being edited.
    */
   protected CheckableItem currentItem;

   /*
    * The item change listener given to this editor.
    */
   protected ItemChangeListener changeHandler;

   /**
    * Construct the editor
    */
   public CheckBoxCellEditor(ItemChangeListener changeHandler) {
      // Focus painting is off so the editor looks like the renderer's checkbox.
      checkBox.setFocusPainted(false);
      // Each click writes into the item at once, not only when editing stops.
      checkBox.addActionListener(this);
      this.changeHandler = changeHandler;
   }

   @Override
   public Component getTableCellEditorComponent( //
         JTable table, //
         Object value, //
         boolean isSelected, //
         int row, //
         int column //
   ) {
      // The value must be a CheckableItem with a non-null detail.
      currentItem = (CheckableItem)value;
      if (currentItem.getDetail().length() == 0) {
         checkBox.setText(currentItem.getLabel());
      } else {
         // Label "A" with detail "x" shows as "A (x)", the same text the renderer uses.
         checkBox.setText(currentItem.getLabel() + " (" + currentItem.getDetail() + ")");
      }
      if (currentItem.getTooltip() != null && currentItem.getTooltip().length() > 0) {
         checkBox.setToolTipText(currentItem.getTooltip());
      } else {
         checkBox.setToolTipText(null);
      }

      if (currentItem.isChecked()) {
         checkBox.setSelected(true);
      } else {
         checkBox.setSelected(false);
      }

      if (isSelected) {
         checkBox.setBackground(table.getSelectionBackground());
         checkBox.setForeground(table.getSelectionForeground());
      } else {
         checkBox.setBackground(table.getBackground());
         checkBox.setForeground(table.getForeground());
      }
      checkBox.setEnabled(table.isEnabled());
      checkBox.setFont(table.getFont());
      // Opaque so the background set above is painted.
      checkBox.setOpaque(true);

      return checkBox;
   }

   @Override
   public Object getCellEditorValue() {
      // The same item object, already changed in place by the checkbox.
      return currentItem;
   }

   @Override
   public boolean isCellEditable(EventObject anEvent) {
      // Any event starts editing, so a single click toggles the box.
      return true;
   }

   @Override
   public boolean shouldSelectCell(EventObject anEvent) {
      return true;
   }

   @Override
   public boolean stopCellEditing() {
      // Store the checkbox state in the item before editing stops.
      currentItem.setChecked(checkBox.isSelected());
      // The state is stored before the superclass notifies listeners, so the table reads the
      // updated item.
      return super.stopCellEditing();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Applies to the item from the last getTableCellEditorComponent call.
      currentItem.setChecked(checkBox.isSelected());
      if (changeHandler != null) {
         changeHandler.itemChanged(currentItem);
      }
   }

}
