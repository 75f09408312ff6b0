package hms.gui.basin;

import java.awt.Component;

/**
 * An editor that supplies rows of a form, three cells to a row, to the panel that hosts it.
 */
public interface ComponentEditor extends Reloadable {

   /**
    * @return the editor's cells in row order
    */
   Component[] getComponents();

   /**
    * @return true when a field differs from the value it was loaded with
    */
   boolean isModified();
}
