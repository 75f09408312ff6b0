package hms.gui.widgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Refresh the status when content changes.
 *
 */
class TextFieldDocumentListener implements DocumentListener {

   /**
    * The field whose status each document event refreshes.
    */
   final PersistentTextField textField;

   /**
    * Construct document listener for text field
    * 
    * @param textField the text field being monitored
    */
   TextFieldDocumentListener(PersistentTextField textField) {
      this.textField = textField;
   }

   /**
    * Refresh since content dependent upon the document.
    */
   @Override
   public void insertUpdate(DocumentEvent e) {
      // Every insertion, removal or attribute change queues a refresh, so the status follows each
      // keystroke.
      textField.refreshStatus();
   }

   /**
    * Refresh since content dependent upon the document.
    */
   @Override
   public void removeUpdate(DocumentEvent e) {
      textField.refreshStatus();
   }

   /**
    * Refresh since content dependent upon the document.
    */
   @Override
   public void changedUpdate(DocumentEvent e) {
      textField.refreshStatus();
   }

}
