package hms.gui;

import hms.Messages;

import javax.swing.SwingUtilities;

/**
 * Applies the end-of-forecast state; the action button becomes a Close button.
 */
class ForecastCompletionTask implements Runnable {
  final ForecastDialog dialog;

  ForecastCompletionTask(ForecastDialog d) {
    dialog = d;
  }

  public void run() {
    dialog.actionButton.setActionCommand("close");
    dialog.actionButton.setText(Messages.getString("FP_Close_L"));
    dialog.actionButton.setEnabled(true);
    // A stop takes priority over a failure; a failed run keeps its title and progress value.
    if(dialog.stopRequested)
      dialog.setTitle(Messages.getString("FP_ForecastingStop_L") + " \"" + dialog.forecastName + "\"");
    else if(!dialog.failed) {
      dialog.setTitle(Messages.getString("FP_ForecastingDone_L") + " \"" + dialog.forecastName + "\"");
      dialog.progressBar.setValue(100);
    }
    if(dialog.beepOnFinish)
      dialog.getToolkit().beep();
    dialog.running = false;
    // Auto-close only after success with the dialog's auto-close set, which starts from the
    // close-on-finish setting. A positive closeDelay defers the close; zero or less closes at
    // once.
    if(!dialog.stopRequested && !dialog.failed && dialog.autoClose && dialog.closeDelay > 0) {
      dialog.updateControls();
      SwingUtilities.invokeLater(new DelayedRunTask(this));
    } else if(!dialog.stopRequested && !dialog.failed && dialog.autoClose)
      dialog.closeDialog();
    else
      dialog.updateControls();
  }
}
