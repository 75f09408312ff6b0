package hms.gui.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.table.TableCellEditor;

/**
 * Lets any form component edit the cells of a table: a text field, a combo box, a spinner or a
 * check box. The component is loaded with the cell's value when editing starts, and its value
 * is handed back to the table when editing stops.
 */
public class CellEditorAdapter extends AbstractCellEditor implements TableCellEditor {

   /** The component that edits the cell. */
   private final JComponent editor;

   /**
    * Create an editor.
    *
    * @param editor the component that edits the cells
    */
   public CellEditorAdapter(JComponent editor) {
      this.editor = editor;
      // A choice made in a combo box or check box ends the edit at once, as a table expects. A
      // combo box in a table tells its choice only once it is made, not while keys move through
      // its list; a choice clicked in the list is told while the list still shows, so the edit
      // ends once the list has closed.
      if (editor instanceof JComboBox<?> combo) {
         combo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
         combo.addActionListener(e -> {
            if (combo.isShowing()) {
               SwingUtilities.invokeLater(this::stopCellEditing);
            }
         });
      } else if (editor instanceof JCheckBox box) {
         box.addActionListener(e -> stopCellEditing());
      }
   }

   @Override
   public boolean isCellEditable(EventObject event) {
      // Text is edited on a double click, so a single click can select the row; the other
      // components open on one click.
      if (event instanceof MouseEvent mouse && editor instanceof JTextComponent) {
         return mouse.getClickCount() >= 2;
      }
      return true;
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
         int row, int column) {
      if (editor instanceof JTextComponent text) {
         text.setText(value == null ? "" : value.toString());
         if (editor instanceof Placeholder placeholder) {
            placeholder.restorePlaceholder();
         }
      } else if (editor instanceof JComboBox<?> combo) {
         combo.setSelectedItem(value == null ? null : value.toString());
      } else if (editor instanceof JSpinner spinner) {
         if (value instanceof Number) {
            spinner.setValue(value);
         } else if (value != null && !value.toString().isBlank()) {
            try {
               spinner.setValue(Integer.valueOf(value.toString().trim()));
            } catch (IllegalArgumentException ex) {
               // A value the spinner cannot show leaves it at its current number.
            }
         }
      } else if (editor instanceof JCheckBox box) {
         box.setSelected(value instanceof Boolean b ? b
               : value instanceof CheckBoxValue t ? t.isChecked() : Boolean.parseBoolean(String.valueOf(value)));
      }
      return editor;
   }

   @Override
   public Object getCellEditorValue() {
      if (editor instanceof JTextComponent text) {
         return text.getText();
      } else if (editor instanceof JComboBox<?> combo) {
         return combo.getSelectedItem();
      } else if (editor instanceof JSpinner spinner) {
         return spinner.getValue();
      } else if (editor instanceof JCheckBox box) {
         return box.isSelected();
      }
      return null;
   }

   @Override
   public boolean stopCellEditing() {
      if (editor instanceof JSpinner spinner) {
         try {
            spinner.commitEdit();
         } catch (java.text.ParseException ex) {
            // Typed text that is not a number is dropped; the spinner keeps its last number.
         }
      }
      return super.stopCellEditing();
   }
}
