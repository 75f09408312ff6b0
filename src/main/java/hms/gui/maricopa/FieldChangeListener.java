/*
 * Forwards every insert, remove and attribute change on the document it listens to into the owning
 * wizard's onSaved, so any edit reloads the wizard's column choices.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FieldChangeListener implements DocumentListener {
  final MaricopaRoutingWizard owner;
  FieldChangeListener(MaricopaRoutingWizard owner) { this.owner = owner; }

  @Override
  public void insertUpdate(DocumentEvent event) {
    this.owner.onSaved();
  }

  @Override
  public void removeUpdate(DocumentEvent event) {
    this.owner.onSaved();
  }

  @Override
  public void changedUpdate(DocumentEvent event) {
    this.owner.onSaved();
  }
}
