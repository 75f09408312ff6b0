package hms.gui.table;

/**
 * A cell value that supplies the text a table shows for it.
 */
public interface TextSupplier {

   /**
    * The text shown for the value.
    *
    * @return the text, or null or empty for a blank cell
    */
   String getText();
}
