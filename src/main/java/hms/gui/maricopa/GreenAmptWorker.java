package hms.gui.maricopa;

import hms.ErrorProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Computes the soil records off the event thread, then applies them to the subbasins and shows the
 * wizard's last card.
 */
class GreenAmptWorker extends SwingWorker<Void, Void> {
  final MaricopaGreenAmptWizard owner;

  GreenAmptWorker(MaricopaGreenAmptWizard owner) {
    this.owner = owner;
  }

  @Override
  protected Void doInBackground() throws Exception {
    owner.runImport();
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
    owner.applySoilParameters();
    owner.showCompleteStep();
  }
}
