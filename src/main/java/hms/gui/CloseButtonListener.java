package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes an element editor when its Close button is pressed, first asking whether to apply
 * edits that are not applied yet.
 */
class CloseButtonListener implements ActionListener {

   /** The editor that closes. */
   final BasinElementEditor owner;

   /**
    * @param owner the editor that closes
    */
   CloseButtonListener(BasinElementEditor owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.closeEditor(true);
   }
}
