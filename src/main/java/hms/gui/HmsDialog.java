package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The base of the program's wizards and editor windows: a window owned by the main window or by
 * another dialog, that releases its resources when it is closed.
 */
public class HmsDialog extends JDialog {

   /**
    * Create a dialog owned by a frame.
    *
    * @param owner the frame, normally the main window
    */
   public HmsDialog(Frame owner) {
      super(owner);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   /**
    * Create a dialog owned by another dialog.
    *
    * @param owner the dialog
    */
   public HmsDialog(Dialog owner) {
      super(owner);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }
}
