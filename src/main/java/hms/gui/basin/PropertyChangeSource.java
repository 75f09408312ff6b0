package hms.gui.basin;

import java.beans.PropertyChangeListener;

/**
 * An editor that tells its host when its rows change, so the host can lay them out again.
 */
public interface PropertyChangeSource {

   /**
    * @param listener told of each change
    */
   void addPropertyChangeListener(PropertyChangeListener listener);

   /**
    * @param listener a listener added before
    */
   void removePropertyChangeListener(PropertyChangeListener listener);
}
