/*
 * Runs the wizard's 2D area import off the event dispatch thread. When it finishes, it removes the
 * given listener from the wizard's change support, reports any failure in the progress message
 * dialog, and leaves that dialog at full progress with closing enabled.
 */
package hms.gui;

import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import hms.gui.widgets.ProgressMessageDialog;

class TaskWorker extends SwingWorker<Void,Void> {
  final PropertyChangeListener listener;
  final ProgressMessageDialog progressDialog;
  final ImportHdfWizard wizard;
  protected Void performTask() {
    wizard.importTwoDArea();
    return null;
  }
  public void done() {
    wizard.changeSupport.removePropertyChangeListener(listener);
    try {
      get();
    } catch(InterruptedException e) {
      // Restores the interrupt flag that the interrupted wait cleared.
      Thread.currentThread().interrupt();
      ImportHdfWizard.logger.log(Level.WARNING,e,e::getMessage);
    } catch(ExecutionException e) {
      ImportHdfWizard.logger.log(Level.SEVERE,e,e::getMessage);
      Throwable cause = null != e.getCause() ? e.getCause() : e;
      progressDialog.appendMessage("ERROR "+cause.getMessage());
    }
    // Runs after success or after either caught failure, so the dialog can be closed in every one
    // of those cases.
    progressDialog.setProgress(100);
    progressDialog.setCloseEnabled(true);
  }
  TaskWorker(ImportHdfWizard own, PropertyChangeListener lnr, ProgressMessageDialog pmd) {
    wizard = own;
    listener = lnr;
    progressDialog = pmd;
  }
  protected Void doInBackground() throws Exception {
    return performTask();
  }
}
