package hms.gui.maricopa;

import hms.ErrorProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * onShown runs on the worker thread. done(), and so onDisposed, runs on the event thread once that
 * finishes well, and then shows the wizard's last card; a failed onShown is reported instead.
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
    try {
      get();
    } catch (InterruptedException | ExecutionException ex) {
      // A failed step is reported, and the wizard stays on its processing card rather than telling
      // that the reaches were given their values.
      ErrorProcessor.notifyError(ex.getCause() == null ? ex : ex.getCause());
      return;
    }
    this.owner.onDisposed();
    // The wizard ends on its last card, which tells that the reaches were given their values.
    this.owner.cardLayout.next(this.owner.container);
  }

  @Override protected Void doInBackground() throws Exception {
    return compute();
  }
}
