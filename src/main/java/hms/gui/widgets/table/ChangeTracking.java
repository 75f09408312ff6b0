package hms.gui.widgets.table;

/**
 * A table model that knows which of its cells the user changed since they were loaded, so the
 * table can show them in the color for modified values.
 */
public interface ChangeTracking {

   /**
    * Whether the user changed a cell.
    *
    * @param row the row, in model order
    * @param column the column, in model order
    * @return true where the cell differs from the loaded value
    */
   boolean isModified(int row, int column);
}
