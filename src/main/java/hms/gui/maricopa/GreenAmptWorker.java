package hms.gui.maricopa;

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
   * The results are written to the basin on the event thread, once the processing ended.
   */
  @Override
  protected void done() {
    owner.applySoilParameters();
    owner.showCompleteStep();
  }
}
