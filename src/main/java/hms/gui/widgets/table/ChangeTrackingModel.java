package hms.gui.widgets.table;

/**
 * A table model that knows which of the cells on screen the user changed since they were
 * loaded, so the table can show them in the color for modified values.
 */
public interface ChangeTrackingModel {

   /**
    * Whether the user changed a cell.
    *
    * @param viewRow the row, in the order on screen
    * @param viewColumn the column, in the order on screen
    * @return true where the cell differs from the loaded value
    */
   boolean isChanged(int viewRow, int viewColumn);
}
