package hms.gui.table;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * A table model of rows of values in which whole columns can be locked against editing, such as
 * the column of element names beside their parameters.
 */
public class LockableTableModel extends DefaultTableModel {

   /** The columns that can't be edited, in model order. */
   private final Set<Integer> lockedColumns = new HashSet<>();

   /**
    * Create a model holding the values.
    *
    * @param data the values, by row
    * @param columnNames the names of the columns
    */
   public LockableTableModel(Object[][] data, Object[] columnNames) {
      super(data, columnNames);
   }

   /**
    * Create a model of empty rows.
    *
    * @param columnNames the names of the columns
    * @param rowCount the number of rows
    */
   public LockableTableModel(Object[] columnNames, int rowCount) {
      super(columnNames, rowCount);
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

   /**
    * Let a column be edited, or lock it; the same as {@link #setColumnEditable(boolean, int)}.
    *
    * @param editable true to let it be edited
    * @param column the column
    */
   public void setEditable(boolean editable, int column) {
      setColumnEditable(editable, column);
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return !lockedColumns.contains(column);
   }
}
