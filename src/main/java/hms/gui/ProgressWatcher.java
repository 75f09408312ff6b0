/*
 * Project listener that closes the import dialog once loading reports 100 percent, first unlocking
 * its inputs if it is still busy.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

class ProgressWatcher extends ProjectListenerAdapter {

  private Hec1ImportDialog dialog;

  public ProgressWatcher(Hec1ImportDialog dialog, Hec1ImportDialog hec1ImportDiag1,
          Project project) {
    super(project);
    this.dialog = hec1ImportDiag1;
  }

  @Override
  public void detach() {
    super.detach();
    dialog = null;
  }

  @Override
  public void onPrecisionChanged(double loadPercent, int computePercent) {
    try {
      // A 1e-6 tolerance replaces exact equality, so 99.9999999 counts as complete while 99.99
      // does not.
      if (Math.abs(loadPercent - 100.0D) < 1.0E-006D) {
        if (dialog.isBusy()) {
          dialog.unlockInputs();
        }
        dialog.close();
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }
}
