package hms.gui.widgets;

import javax.swing.JCheckBoxMenuItem;

/**
 * A menu item that toggles a setting of an object, and carries the object to its listener.
 */
public class ObjectToggleItem extends JCheckBoxMenuItem {

   /** The object whose setting the item toggles. */
   private final Object userObject;

   /**
    * Create an item.
    *
    * @param text the text of the item
    * @param userObject the object whose setting the item toggles
    * @param selected whether the setting is on now
    */
   public ObjectToggleItem(String text, Object userObject, boolean selected) {
      super(text, selected);
      this.userObject = userObject;
   }

   /**
    * The object whose setting the item toggles.
    *
    * @return the object
    */
   public Object getUserObject() {
      return userObject;
   }
}
