package hms.gui;

import java.util.logging.Level;
import java.util.logging.Logger;

class DelayedRunTask implements Runnable {
  final ForecastCompletionTask task;
  DelayedRunTask(ForecastCompletionTask g) {
    task = g;
  }

  public void run() {
    new Thread(() -> {
    try {
      // Waits on a separate thread for closeDelay milliseconds, then closes the dialog on the
      // event dispatch thread.
      Thread.sleep(task.dialog.closeDelay);
    } catch(InterruptedException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    }
    javax.swing.SwingUtilities.invokeLater(() -> task.dialog.closeDialog());
    }).start();
  }
}
