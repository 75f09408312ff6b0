/*
 * Sets the forecast dialog's progress bar to zero, ignoring the stop and failure flags.
 */
package hms.gui;

class ResetProgressTask implements Runnable {
  final ForecastDialog dialog;
  ResetProgressTask(ForecastDialog d) {
    dialog = d;
  }
  public void run() {
    dialog.progressBar.setValue(0);
  }
}
