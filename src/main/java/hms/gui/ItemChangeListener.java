package hms.gui;

/**
 * Told when the user checks or clears a {@link CheckableItem} in a list of check boxes.
 */
public interface ItemChangeListener {

   /**
    * An item was checked or cleared.
    *
    * @param item the item, already holding its new state
    */
   void itemChanged(CheckableItem item);
}
