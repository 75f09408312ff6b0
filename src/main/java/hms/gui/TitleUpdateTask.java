package hms.gui;

import hms.Messages;

/**
 * Shows an element's new name in the title of its editor, after the element was renamed.
 */
class TitleUpdateTask implements Runnable {

   /** The editor whose title changes. */
   final BasinElementEditor owner;

   /** The element's name, as it stood when the task was made. */
   final String name;

   /**
    * @param owner the editor whose title changes
    * @param name the element's name
    */
   TitleUpdateTask(BasinElementEditor owner, String name) {
      this.owner = owner;
      this.name = name;
   }

   @Override
   public void run() {
      // The same form as the title the editor is built with.
      owner.setTitle(Messages.getText("CompEditor_Title") + " [" + name + "]");
   }
}
