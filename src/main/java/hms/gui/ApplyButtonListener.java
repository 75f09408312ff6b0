package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the edits of every tab of an element editor, when its Apply button is pressed.
 */
class ApplyButtonListener implements ActionListener {

   /** The editor whose tabs apply their edits. */
   final BasinElementEditor owner;

   /**
    * @param owner the editor whose tabs apply their edits
    */
   ApplyButtonListener(BasinElementEditor owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      owner.applyAllTabs();
   }
}
