package hms.gui;

import java.util.logging.Level;
import java.util.logging.Logger;

class DelayedRunTask implements Runnable {
  final ForecastCompletionTask task;
  DelayedRunTask(ForecastCompletionTask g) {
    task = g;
  }

  public void run() {
    try {
      // Posted through invokeLater, so this sleep blocks the event dispatch thread for closeDelay
      // milliseconds.
      Thread.sleep(task.dialog.closeDelay);
    } catch(InterruptedException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    }
    task.dialog.closeDialog();
  }
}
