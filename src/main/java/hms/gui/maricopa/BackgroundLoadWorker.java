package hms.gui.maricopa;

import hms.ErrorProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs the wizard's processing job in a background thread
 */
class BackgroundLoadWorker extends SwingWorker<Void, Void> {

  final TerrainPanel owner;

  BackgroundLoadWorker(TerrainPanel owner) {
    this.owner = owner;
  }

  protected Void loadInBackground() {
    owner.runProcessingJob();
    return null;
  }

  /**
   * Swing calls this on the event dispatch thread after the job returns or throws, so results are
   * applied outside the worker thread; the wizard then shows its last card. A job that threw is
   * reported instead, and the wizard stays on its processing card.
   */
  @Override
  protected void done() {
    try {
      get();
    } catch (InterruptedException | ExecutionException ex) {
      ErrorProcessor.notifyError(ex.getCause() == null ? ex : ex.getCause());
      return;
    }
    owner.applyTransformResults();
    owner.showCompleteStep();
  }

  @Override
  protected Void doInBackground() throws Exception {
    return loadInBackground();
  }
}
