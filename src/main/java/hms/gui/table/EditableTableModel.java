package hms.gui.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that keeps, beside each cell's current value, the value it was loaded with, so
 * an editor can tell which cells the user changed, save only those, and show them in the color
 * for modified values. Whole columns can be locked against editing.
 */
public class EditableTableModel extends AbstractTableModel {

   /** The names of the columns. */
   private final String[] columnNames;

   /** The values the cells were loaded with, by row. */
   private final List<Object[]> originalData;

   /** The values the cells hold now, by row. */
   private final List<Object[]> currentData;

   /** The columns that can't be edited. */
   private final Set<Integer> lockedColumns = new HashSet<>();

   /**
    * Create a model loaded with values.
    *
    * @param data the values, by row; the model keeps copies of the rows
    * @param columnNames the names of the columns
    */
   public EditableTableModel(Object[][] data, String[] columnNames) {
      this.columnNames = columnNames.clone();
      this.originalData = new ArrayList<>(List.of(copy(data)));
      this.currentData = new ArrayList<>(List.of(copy(data)));
   }

   @Override
   public int getRowCount() {
      return currentData.size();
   }

   @Override
   public int getColumnCount() {
      return columnNames.length;
   }

   @Override
   public String getColumnName(int column) {
      return columnNames[column];
   }

   @Override
   public Object getValueAt(int row, int column) {
      return currentData.get(row)[column];
   }

   /**
    * Take a value the user entered. A check box edits a {@link CheckBoxValue} cell, so the true or
    * false it hands back is kept as a CheckBoxValue.
    *
    * @param value the value entered
    * @param row the row
    * @param column the column
    */
   @Override
   public void setValueAt(Object value, int row, int column) {
      Object stored = value;
      if (value instanceof Boolean checked && currentData.get(row)[column] instanceof CheckBoxValue) {
         stored = new CheckBoxValue(checked);
      }
      currentData.get(row)[column] = stored;
      fireTableCellUpdated(row, column);
   }

   /**
    * Load a cell: the value becomes both its current value and the value changes are compared
    * with.
    *
    * @param value the value
    * @param row the row
    * @param column the column
    */
   public void setOriginalValueAt(Object value, int row, int column) {
      originalData.get(row)[column] = value;
      currentData.get(row)[column] = value;
      fireTableCellUpdated(row, column);
   }

   /**
    * Set a cell's current value, leaving the value changes are compared with.
    *
    * @param value the value
    * @param row the row
    * @param column the column
    */
   public void setCurrentValueAt(Object value, int row, int column) {
      currentData.get(row)[column] = value;
      fireTableCellUpdated(row, column);
   }

   /**
    * Let a column be edited, or lock it.
    *
    * @param editable true to let it be edited
    * @param column the column
    */
   public void setColumnEditable(boolean editable, int column) {
      if (editable) {
         lockedColumns.remove(column);
      } else {
         lockedColumns.add(column);
      }
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return !lockedColumns.contains(column);
   }

   /**
    * Whether the user changed a cell since it was loaded. Values are compared by their text, so a
    * number typed again as it was is no change.
    *
    * @param row the row
    * @param column the column
    * @return true where the cell changed
    */
   public boolean isCellModified(int row, int column) {
      return !Objects.equals(text(originalData.get(row)[column]), text(currentData.get(row)[column]));
   }

   /**
    * Whether the user changed any cell since the model was loaded.
    *
    * @return true where a cell changed
    */
   public boolean isModified() {
      for (int row = 0; row < currentData.size(); row++) {
         for (int column = 0; column < currentData.get(row).length; column++) {
            if (isCellModified(row, column)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Whether the user changed any cell; the same as {@link #isModified()}.
    *
    * @return true where a cell changed
    */
   public boolean hasChanges() {
      return isModified();
   }

   /**
    * Take the current values as the loaded ones, once they are saved.
    */
   public void clearModified() {
      for (int row = 0; row < currentData.size(); row++) {
         originalData.set(row, currentData.get(row).clone());
      }
      // An update of the rows repaints them in their saved color and keeps the selection, which
      // a change of the whole data would clear.
      if (!currentData.isEmpty()) {
         fireTableRowsUpdated(0, currentData.size() - 1);
      }
   }

   /**
    * The current values.
    *
    * @return a copy of the values, by row
    */
   public Object[][] getCurrentData() {
      return copy(currentData.toArray(Object[][]::new));
   }

   /**
    * The current values; the same as {@link #getCurrentData()}.
    *
    * @return a copy of the values, by row
    */
   public Object[][] getData() {
      return getCurrentData();
   }

   /**
    * The values the cells were loaded with.
    *
    * @return a copy of the values, by row
    */
   public Object[][] getLastData() {
      return copy(originalData.toArray(Object[][]::new));
   }

   /**
    * Add empty rows at the end.
    *
    * @param count the number of rows
    */
   void addRows(int count) {
      int first = currentData.size();
      for (int i = 0; i < count; i++) {
         originalData.add(new Object[columnNames.length]);
         currentData.add(new Object[columnNames.length]);
      }
      if (count > 0) {
         fireTableRowsInserted(first, first + count - 1);
      }
   }

   /**
    * Remove rows from the end.
    *
    * @param count the number of rows
    */
   void removeRows(int count) {
      int last = currentData.size() - 1;
      int removed = Math.min(count, currentData.size());
      for (int i = 0; i < removed; i++) {
         originalData.remove(originalData.size() - 1);
         currentData.remove(currentData.size() - 1);
      }
      if (removed > 0) {
         fireTableRowsDeleted(last - removed + 1, last);
      }
   }

   /**
    * The text of a value, for comparing.
    *
    * @param value the value
    * @return its text, or null for none
    */
   private static String text(Object value) {
      return value == null ? null : value.toString();
   }

   /**
    * Copy the rows of a table of values.
    *
    * @param data the values
    * @return the copy
    */
   private static Object[][] copy(Object[][] data) {
      Object[][] copy = new Object[data.length][];
      for (int row = 0; row < data.length; row++) {
         copy[row] = data[row].clone();
      }
      return copy;
   }
}
