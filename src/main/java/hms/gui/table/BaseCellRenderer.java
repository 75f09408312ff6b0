package hms.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import hms.gui.widgets.table.ChangeTracking;
import hms.gui.widgets.table.ChangeTrackingModel;
import hms.gui.widgets.table.ModifiableTableModel;

/**
 * Draws the text of a table cell. It can shade the cells that can't be edited, so the user sees
 * which cells take input, and draw the cells the user changed in the color for modified values.
 */
public class BaseCellRenderer extends DefaultTableCellRenderer {

   /** Whether cells that can't be edited are shaded. */
   private boolean editableShading;

   /** Whether changed cells are drawn in the color for modified values. */
   private boolean highlightModified;

   /**
    * Shade the cells that can't be edited, or not.
    *
    * @param shading true to shade them
    */
   public void setEditableShading(boolean shading) {
      this.editableShading = shading;
   }

   /**
    * Draw the cells the user changed in the color for modified values, or not.
    *
    * @param highlight true to draw them so
    */
   public void setHighlightModified(boolean highlight) {
      this.highlightModified = highlight;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
            column);
      if (value instanceof CheckableValue checkable && !checkable.isSet()
            || value instanceof FlaggedValue flagged && !flagged.isSet()) {
         setText("");
      }
      decorate(comp, table, isSelected, row, column);
      return comp;
   }

   /**
    * Set the colors of a cell by whether it can be edited and whether it was changed.
    *
    * @param comp the component that draws the cell
    * @param table the table
    * @param isSelected whether the cell is selected
    * @param row the row on screen
    * @param column the column on screen
    */
   protected void decorate(Component comp, JTable table, boolean isSelected, int row, int column) {
      if (!isSelected) {
         boolean editable = table.isCellEditable(row, column);
         comp.setBackground(editableShading && !editable ? UIManager.getColor("TableHeader.background")
               : table.getBackground());
      }
      Color modified = UIManager.getColor("TextField.modified");
      if (highlightModified && modified != null && isModified(table, row, column)) {
         comp.setForeground(modified);
      } else {
         comp.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      }
   }

   /**
    * Ask the table's model whether the user changed a cell.
    *
    * @param table the table
    * @param row the row on screen
    * @param column the column on screen
    * @return true where the model tells of a change
    */
   static boolean isModified(JTable table, int row, int column) {
      Object model = table.getModel();
      if (model instanceof ChangeTrackingModel tracking) {
         return tracking.isChanged(table.convertRowIndexToModel(row),
               table.convertColumnIndexToModel(column));
      }
      int modelRow = table.convertRowIndexToModel(row);
      int modelColumn = table.convertColumnIndexToModel(column);
      if (model instanceof ModifiableTableModel modifiable) {
         return modifiable.isCellModified(modelRow, modelColumn);
      } else if (model instanceof ChangeTracking tracking) {
         return tracking.isModified(modelRow, modelColumn);
      } else if (model instanceof EditableTableModel editable) {
         return editable.isCellModified(modelRow, modelColumn);
      }
      return false;
   }
}
