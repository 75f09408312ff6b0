package hms.gui.widgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Monitor changes of the content of the editor text field. The combobox can
 * change value in response to selection from the dropdown and/or user edits of
 * the text field.
 *
 */
class ComboBoxDocumentListener implements DocumentListener {

   /**
    * The combo whose status is refreshed on every change to its editor's document.
    */
   final PersistentComboBox combo;

   /**
    * Construct document listener around combobox
    * 
    * @param combo the combo whose editor is being monitored
    */
   ComboBoxDocumentListener(PersistentComboBox combo) {
      this.combo = combo;
   }

   /**
    * Refresh the status as content changes based upon new value
    */
   @Override
   public void insertUpdate(DocumentEvent e) {
      // Fires on each keystroke; each call queues its own deferred refresh.
      combo.refreshStatus();
   }

   /**
    * Refresh the status as content changes based upon new value
    */
   @Override
   public void removeUpdate(DocumentEvent e) {
      combo.refreshStatus();
   }

   /**
    * Refresh the status as content changes based upon new value
    */
   @Override
   public void changedUpdate(DocumentEvent e) {
      // Attribute changes leave the text as it is, but they are refreshed too so that every
      // document event is covered.
      combo.refreshStatus();
   }

}
