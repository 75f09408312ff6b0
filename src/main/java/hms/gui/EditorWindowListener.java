package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes an element editor when its window is closed, the same way as its Close button does.
 */
class EditorWindowListener extends WindowAdapter {

   /** The editor that closes. */
   final BasinElementEditor owner;

   /**
    * @param owner the editor that closes
    */
   EditorWindowListener(BasinElementEditor owner) {
      this.owner = owner;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      owner.closeEditor(true);
   }
}
