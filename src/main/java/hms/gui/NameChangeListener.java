package hms.gui;

/**
 * Hears that the user gave an item a new name.
 */
public interface NameChangeListener {

   /**
    * Called with the new name.
    *
    * @param newName the new name, or null for the item's own name
    */
   void nameChanged(String newName);
}
