package hms.gui.widgets;

/**
 * The number of columns of an editor form laid out by {@link FormGridLayout}.
 */
public enum FormColumns {
   /** Three columns: the label, the field, and a button or filler. */
   THREE(3);

   /** The number of columns. */
   private final int columns;

   /**
    * @param columns the number of columns
    */
   FormColumns(int columns) {
      this.columns = columns;
   }

   /**
    * The number of columns.
    *
    * @return the number of columns
    */
   public int getColumns() {
      return columns;
   }
}
