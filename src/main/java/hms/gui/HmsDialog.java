package hms.gui;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * The base of the program's wizards and editor windows: a window owned by the main window or by
 * another dialog. Closing it, by its window or by {@link #closeDialog()}, releases what it holds
 * through {@link #release()}; while it works it shows the wait cursor.
 */
public class HmsDialog extends JDialog {

   /**
    * Create a dialog without an owner.
    */
   public HmsDialog() {
      super();
      init();
   }

   /**
    * Create a dialog owned by a frame.
    *
    * @param owner the frame, normally the main window
    */
   public HmsDialog(Frame owner) {
      super(owner);
      init();
   }

   /**
    * Create a dialog owned by another dialog.
    *
    * @param owner the dialog
    */
   public HmsDialog(Dialog owner) {
      super(owner);
      init();
   }

   /**
    * Close by the window's close box the same way as by {@link #closeDialog()}.
    */
   private void init() {
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            closeDialog();
         }
      });
   }

   /**
    * Start building the dialog's content anew: what an earlier build added is removed, so a
    * wizard that is shown again holds its steps once.
    */
   public void initDialog() {
      getContentPane().removeAll();
   }

   /**
    * Release the listeners and data the dialog holds: by default what {@link #cleanup()}
    * releases. A subclass that holds some overrides one of the two.
    */
   public void release() {
      cleanup();
   }

   /**
    * Release the listeners and data the dialog holds; a subclass that holds some overrides this.
    */
   public void cleanup() {
      // The base dialog holds nothing.
   }

   /**
    * Show the wait cursor while the dialog works, or the normal cursor.
    *
    * @param busy true while the dialog works
    */
   public void setBusy(boolean busy) {
      setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
   }

   /**
    * Close the dialog and release what it holds.
    */
   public void closeDialog() {
      setVisible(false);
      release();
      dispose();
   }
}
