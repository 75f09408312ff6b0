/*
 * Forwards every insert, removal and attribute change in its document to the owner's
 * updateFieldStates, so field states are recomputed after each edit.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the wizard's field states on any document change
 */
class ReloadTriggerListener implements DocumentListener {

  final TerrainPanel owner;
  
  ReloadTriggerListener(TerrainPanel owner) {
    this.owner = owner;
  }

  private void reloadOnChange() {
    owner.updateFieldStates();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    reloadOnChange();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    reloadOnChange();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    reloadOnChange();
  }
}
