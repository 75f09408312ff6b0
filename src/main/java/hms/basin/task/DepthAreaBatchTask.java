/*
 * Runs depth-area analyses one after another for a list of names. For each name it waits for a
 * load task on the shared task runner, opens a progress dialog on the Swing event thread through
 * DepthAreaDialogRunnable, then submits and waits for the run task. Dialogs are cascaded from the
 * main frame's position, or from (250, 250) when there is no frame. The dialog manager is marked
 * busy for the whole batch and cleared in a finally block. Failures of single tasks are logged and
 * the batch moves on, and run returns 0.
 */
package hms.basin.task;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.util.TaskRunner;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DepthAreaBatchTask implements Callable {
    private List<String> names;
    private boolean interactive;

    public DepthAreaBatchTask(List<String> names) {
        // The list is copied so that later changes to the caller's list do not affect the batch.
        this.names = new ArrayList<>();
        this.names.addAll(names);
        interactive = false;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public Integer run() throws Exception {
        int locationX;
        int locationY;

        if (Hms.hmsFrame() != null) {
            Point p = Hms.hmsFrame().getLocation();
            locationX = p.x;
            locationY = p.y;
        } else {
            locationX = 250;
            locationY = 250;
        }

        Point location = new Point(locationX, locationY);
        // Busy is set before the loop, and the finally below resets it even if a dialog or a
        // submission throws.
        Hms.hmsDialogManager().setBusy(true);

        try {
            for (int i = 0; i < names.size(); i++) {
                String item = names.get(i);
                DepthAreaLoadTask loadTask = new DepthAreaLoadTask(item);
                Future loadFuture = TaskRunner.submit(loadTask);
                try {
                    // Blocks until the load completes; a load failure is only logged, and the
                    // dialog and the run still go ahead for this name.
                    loadFuture.get();
                } catch (InterruptedException ex) {
                    // The interrupted get clears the interrupt flag, so it is set again here for
                    // code further up the stack.
                    Thread.currentThread().interrupt();
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> ex.getMessage());
                } catch (ExecutionException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> ex.getMessage());
                }

                // n is the position within a group of ten, in tenths: i=0 gives n=0.1 and adj=25,
                // and i=10 gives 1.1, which the loop reduces to about 0.1, so adj starts again at
                // 25.
                double n = (i + 1) / 10.0;

                while (n > 1.0) {
                    n -= 1.0;
                }

                int adj = (int) (n * 250.0);
                // Each new group of ten dialogs shifts 25 pixels right: i=0..9 gives col 0, and
                // i=10..19 gives col 25.
                int col = 25 * (i / 10);
                // Only the last dialog keeps its auto-close settings; the others have auto-close
                // switched off in DepthAreaDialogRunnable.
                boolean last = i == (names.size() - 1);
                AtomicReference ref = new AtomicReference();
                Runnable createDiag = new DepthAreaDialogRunnable(this, item, location, col, adj, last, ref);
                // invokeAndWait returns only after the dialog is shown and stored in ref, so the
                // run task below starts with the dialog in place; calling it from the event thread
                // itself throws an Error.
                SwingUtilities.invokeAndWait(createDiag);
                DepthAreaRunTask rt = new DepthAreaRunTask(item, interactive);
                Future future = TaskRunner.submit(rt);

                try {
                    int result = (Integer) future.get();
                    // A negative run result hides the dialog; otherwise the dialog is left as it
                    // is.
                    if (result < 0) {
                        // hide the dialog
                        DepthAreaDialog diag = (DepthAreaDialog) ref.get();
                        diag.hideDialog();
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> ex.getMessage());
                    ((DepthAreaDialog) ref.get()).hideDialog();
                } catch (ExecutionException ex) {
                    Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> ex.getMessage());
                    ((DepthAreaDialog) ref.get()).hideDialog();
                }
            }
        } finally {
            Hms.hmsDialogManager().setBusy(false);
        }

        return 0;
    }

    @Override
    public Object call() throws Exception {
        return run();
    }
}
