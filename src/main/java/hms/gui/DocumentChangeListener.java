/*
 * Sends every document edit, whether an insert, a removal or an attribute change, to the owning
 * wizard's onHdfPathEdited, so each kind of edit gets the same response.
 */
package hms.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
  final ImportHdfWizard owner;
  DocumentChangeListener(ImportHdfWizard own) {
    owner = own;
  }
  public void insertUpdate(DocumentEvent e) {
    owner.onHdfPathEdited();
  }
  public void removeUpdate(DocumentEvent e) {
    owner.onHdfPathEdited();
  }
  public void changedUpdate(DocumentEvent e) {
    owner.onHdfPathEdited();
  }
}
