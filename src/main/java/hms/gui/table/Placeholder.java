package hms.gui.table;

/**
 * A cell editor field whose loaded text stands in for the value until the user types: the first
 * key typed into a cell replaces the text instead of adding to it.
 */
public interface Placeholder {

   /**
    * Mark the loaded text as a placeholder again, for the next edit.
    */
   void restorePlaceholder();

   /**
    * Clear the placeholder text, as the user starts typing.
    */
   void clearPlaceholder();
}
