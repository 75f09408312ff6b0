package hms.gui.widgets;

import javax.swing.text.DefaultCaret;

/**
 * A custom caret subclass which does not show the caret but still shows the
 * selection.
 *
 */
class HiddenCaret extends DefaultCaret {

   final ProgressMessageDialog owner;

   /**
    * Create a caret for the progress dialog
    * 
    * @param owner the dialog this belongs to
    */
   HiddenCaret(ProgressMessageDialog owner) {
      super();
      this.owner = owner;
   }

   @Override
   public boolean isVisible() {
      // The caret is never painted, but its position still drives scrolling.
      return false;
   }

   @Override
   public boolean isSelectionVisible() {
      // The selection stays highlighted so the user can still select message text.
      return true;
   }

}
