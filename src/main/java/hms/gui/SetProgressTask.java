/*
 * Sets the forecast dialog's progress bar to a given value.
 */
package hms.gui;

class SetProgressTask implements Runnable {
  final int value;
  final ForecastDialog dialog;
  SetProgressTask(ForecastDialog d, int v) {
    dialog = d;
    value = v;
  }
  public void run() {
    // Does nothing after a stop or a failure, so a late update cannot overwrite the bar.
    if(dialog.stopRequested || dialog.failed) return;
    dialog.progressBar.setValue(value);
  }
}
