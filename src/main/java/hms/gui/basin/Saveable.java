package hms.gui.basin;

import java.awt.Component;

/**
 * Rows of a method's parameters that a panel displays and refreshes from the model.
 */
public interface Saveable {

   /**
    * @return the cells of the rows in order
    */
   Component[] getComponents();

   /**
    * Shows the model's current values again.
    */
   void refresh();
}
