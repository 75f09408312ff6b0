package hms.gui.table;

import java.util.HashSet;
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
   private final Object[][] originalData;

   /** The values the cells hold now, by row. */
   private final Object[][] currentData;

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
      this.originalData = copy(data);
      this.currentData = copy(data);
   }

   @Override
   public int getRowCount() {
      return currentData.length;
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
      return currentData[row][column];
   }

   /**
    * Take a value the user entered. A check box edits a {@link TextValue} cell, so the true or
    * false it hands back is kept as a TextValue.
    *
    * @param value the value entered
    * @param row the row
    * @param column the column
    */
   @Override
   public void setValueAt(Object value, int row, int column) {
      Object stored = value;
      if (value instanceof Boolean checked && currentData[row][column] instanceof TextValue) {
         stored = new TextValue(checked);
      }
      currentData[row][column] = stored;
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
      originalData[row][column] = value;
      currentData[row][column] = value;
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
      currentData[row][column] = value;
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
      return !Objects.equals(text(originalData[row][column]), text(currentData[row][column]));
   }

   /**
    * Whether the user changed any cell since the model was loaded.
    *
    * @return true where a cell changed
    */
   public boolean isModified() {
      for (int row = 0; row < currentData.length; row++) {
         for (int column = 0; column < currentData[row].length; column++) {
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
      for (int row = 0; row < currentData.length; row++) {
         System.arraycopy(currentData[row], 0, originalData[row], 0, currentData[row].length);
      }
      fireTableDataChanged();
   }

   /**
    * The current values.
    *
    * @return a copy of the values, by row
    */
   public Object[][] getCurrentData() {
      return copy(currentData);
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
      return copy(originalData);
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
