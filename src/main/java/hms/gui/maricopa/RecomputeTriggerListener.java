/*
 * Calls the owner's updateFieldStates on every insert, removal or attribute change in the watched
 * document, so the wizard's field states follow each individual edit.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates the wizard's field states on any document change
 */
class RecomputeTriggerListener implements DocumentListener {

  final TerrainPanel owner;

  RecomputeTriggerListener(TerrainPanel owner) {
    this.owner = owner;
  }

  private void recomputeOnChange() {
    owner.updateFieldStates();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    recomputeOnChange();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    recomputeOnChange();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    recomputeOnChange();
  }
}
