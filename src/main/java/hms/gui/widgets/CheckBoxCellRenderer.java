package hms.gui.widgets;

import hms.gui.CheckableItem;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * CheckBoxCellRenderer is a cell renderer which simulates checkboxes in a
 * JTable. The cell value is a CheckableItem whose checked state is shown by
 * the checkbox.
 *
 */
public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

   /**
    * Construct the renderer
    */
   public CheckBoxCellRenderer() {
      // Nothing to do here
   }

   @Override
   public Component getTableCellRendererComponent( //
         JTable table, //
         Object value, //
         boolean isSelected, //
         boolean hasFocus, //
         int row, //
         int column //
   ) {
      // Formatted the same way as CheckBoxCellEditor, so the cell does not change when editing
      // starts.
      CheckableItem item = ((CheckableItem)value);
      if (item.getDetail().length() == 0) {
         setText(item.getLabel());
      } else {
         setText(item.getLabel() + " (" + item.getDetail() + ")");
      }
      if (item.getTooltip() != null && item.getTooltip().length() > 0) {
         setToolTipText(item.getTooltip());
      } else {
         setToolTipText(null);
      }

      if (item.isChecked()) {
         setSelected(true);
      } else {
         setSelected(false);
      }

      if (isSelected) {
         setBackground(table.getSelectionBackground());
         setForeground(table.getSelectionForeground());
      } else {
         setBackground(table.getBackground());
         setForeground(table.getForeground());
      }
      setEnabled(table.isEnabled());
      setFont(table.getFont());
      // Opaque so the table's background or selection color fills the cell.
      setOpaque(true);
      // This one checkbox paints every cell, so all state is reset on each call.
      return this;
   }

}
