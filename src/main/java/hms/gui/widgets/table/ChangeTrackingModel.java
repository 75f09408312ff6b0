package hms.gui.widgets.table;

/**
 * A table model that knows which of the cells on screen the user changed since they were
 * loaded, so the table can show them in the color for modified values.
 */
public interface ChangeTrackingModel {

   /**
    * Whether the user changed a cell.
    *
    * @param row the row of the model, as the table converts it from the row on screen
    * @param column the column of the model, as the table converts it from the column on screen
    * @return true where the cell differs from the loaded value
    */
   boolean isChanged(int row, int column);
}
