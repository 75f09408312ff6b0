package hms.gui.maricopa;

import hms.ErrorProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Loads the subbasin records off the event thread, then applies the Clark parameters to the basin
 * and shows the wizard's last card.
 */
class ClarkWorker extends SwingWorker<Void, Void> {
  final MaricopaClarkWizard owner;

  ClarkWorker(MaricopaClarkWizard owner) {
    this.owner = owner;
  }

  @Override
  protected Void doInBackground() throws Exception {
    owner.runBasinProcessing();
    return null;
  }

  /**
   * The results are written to the basin on the event thread, once the processing ended. A
   * processing that threw is reported instead, and the wizard stays on its processing card.
   */
  @Override
  protected void done() {
    try {
      get();
    } catch (InterruptedException | ExecutionException ex) {
      ErrorProcessor.notifyError(ex.getCause() == null ? ex : ex.getCause());
      return;
    }
    owner.applyClarkMethod();
    owner.showCompleteStep();
  }
}
