package hms.gui.maricopa;

import javax.swing.SwingWorker;

/**
 * onShown runs on the worker thread. done(), and so onDisposed, runs on the event thread once that
 * finishes, and then shows the wizard's last card.
 */
class RoutingWorker extends SwingWorker<Void, Void> {
  final MaricopaRoutingWizard owner;
  RoutingWorker(MaricopaRoutingWizard owner) { this.owner = owner; }

  protected Void compute() {
    this.owner.onShown();
    return null;
  }

  @Override
  protected void done() {
    this.owner.onDisposed();
    // The wizard ends on its last card, which tells that the reaches were given their values.
    this.owner.cardLayout.next(this.owner.container);
  }

  @Override protected Void doInBackground() throws Exception {
    return compute();
  }
}
