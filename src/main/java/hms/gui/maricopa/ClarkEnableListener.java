/*
 * Keeps the wizard's field enablement in step with a watched document: each of the three document
 * callbacks defers to the owner's updateFieldEnablement, so any insert, removal or attribute
 * change rechecks which fields are enabled.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Updates which characteristic fields are enabled when the longest flowpath path changes.
 */
class ClarkEnableListener implements DocumentListener {
  final MaricopaClarkWizard owner;

  ClarkEnableListener(MaricopaClarkWizard owner) {
    this.owner = owner;
  }

  private void updateEnablement() {
    owner.updateFieldEnablement();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateEnablement();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateEnablement();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateEnablement();
  }
}
