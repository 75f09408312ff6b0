/*
 * Runs a batch of forecasts, taking each one through three awaited stages: a preparation task on
 * the shared task runner, a progress dialog built on the Swing event thread, and a run task that
 * applies the overwrite flag. The batch comes either from a list of checkable items or from a map
 * of names to compute names. Each constructor fills only one of these, and run checks the list
 * first. Dialogs are cascaded in columns of ten from the main frame's location, or from (250, 250)
 * when there is no frame. The dialog manager stays busy for the whole batch, and run returns 0
 * even when single forecasts fail.
 */
package hms.basin.task;

import hms.Hms;
import hms.gui.CheckableItem;
import hms.gui.ForecastDialog;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.util.TaskRunner;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Runs forecasts in sequence. For each one, the preparation step runs first, then its dialog is
 * shown, then the forecast itself runs. The checkable list takes precedence over the name map.
 */
public class ForecastBatchTask implements Callable {

    private static final Logger LOGGER = Logger.getLogger(ForecastBatchTask.class.getName());

    /**
     * Filled only by the list constructor; it stays empty when the map constructor is used.
     */
    private final List<CheckableItem> forecasts = new ArrayList<>();
    /**
     * Holds a copy of the map given to the map constructor; the list constructor leaves it empty,
     * so run never iterates both.
     */
    private final Map<String, String> forecastNames;
    private boolean overwrite;

    public ForecastBatchTask(List<CheckableItem> forecastNames) {
        forecasts.addAll(forecastNames);
        this.forecastNames = new HashMap<>();
        // Overwrite is off by default; setOverwrite has to be called before run to reach the run
        // tasks.
        overwrite = false;
    }

    public ForecastBatchTask(Map<String, String> forecastNames) {
        this.forecastNames = new HashMap<>();
        this.forecastNames.putAll(forecastNames);
        overwrite = false;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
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
        // Set busy before any work; the finally below clears it on every exit.
        Hms.hmsDialogManager().setBusy(true);

        try {
            if (!forecasts.isEmpty()) {
                for (int i = 0; i < forecasts.size(); i++) {
                    CheckableItem item = forecasts.get(i);
                    String name = item.getName();
                    String compName = item.getComputeName();
                    // The preparation step is awaited before the dialog opens. Its failure is only
                    // logged, and the forecast still runs.
                    ForecastPrepareTask task = new ForecastPrepareTask(name, compName);
                    Future<?> taskFuture = TaskRunner.submit(task);

                    try {
                        taskFuture.get();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    } catch (ExecutionException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }

                    // Example: i=12 gives n=1.3, which the loop reduces to about 0.3, so adj is 75
                    // and col is 25; the dialog then sits 150 pixels right of and 125 pixels below
                    // the origin.
                    double n = (i + 1) / 10.0;

                    while (n > 1.0) {
                        n -= 1.0;
                    }

                    // offsets each dialog within a column of ten dialogs
                    int adj = (int) (n * 250.0);
                    // ensures that the column of dialogs is offset
                    // horizontally by the amount of desired x-spacing
                    int col = 25 * (i / 10);
                    // Only the final item's dialog keeps its auto-close settings.
                    boolean last = (i == (forecasts.size() - 1));
                    AtomicReference ref = new AtomicReference();
                    // invokeAndWait blocks until the dialog is shown and stored in ref, so the run
                    // task below starts with the dialog already present. The lambda can capture
                    // col, adj and last because they are new effectively final locals on each
                    // pass.
                    SwingUtilities.invokeAndWait(() -> {
                        ForecastDialog dlg = createForecastDialog(DataStore.getProject().getForecastManager().getForecast(name), compName, location, col, adj);
                        if (!last) {
                            dlg.setAutoCloseDelay(0);
                            dlg.setAutoClose(false);
                        }
                        dlg.showDialog();
                        ref.set(dlg);
                    });

                    ForecastRunTask rt = new ForecastRunTask(name, compName, overwrite);
                    Future future = TaskRunner.submit(rt);

                    try {
                        int result = (Integer) future.get();
                        // A negative result hides the dialog; if the run throws, the exception is
                        // only logged and the dialog stays shown.
                        if (result < 0) {
                            // hide the dialog
                            ForecastDialog dlg = (ForecastDialog) ref.get();
                            dlg.hideDialog();
                        }
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    } catch (ExecutionException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }
                }
            } else if (!forecastNames.isEmpty()) {
                // The key set of a HashMap is iterated in HashMap order, not in the order of the
                // caller's map. i counts positions separately, for the cascade offsets and the
                // last-item test.
                Set<String> names = forecastNames.keySet();
                int i = 0;

                for (String name : names) {
                    String compName = forecastNames.get(name);
                    ForecastPrepareTask task = new ForecastPrepareTask(name, compName);
                    Future<?> taskFuture = TaskRunner.submit(task);

                    try {
                        taskFuture.get();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    } catch (ExecutionException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }

                    double n = (i + 1) / 10.0;

                    while (n > 1.0) {
                        n -= 1.0;
                    }

                    int adj = (int) (n * 250.0);
                    int col = 25 * (i / 10);
                    // names.size() is the map's size, so last marks whichever key the iteration
                    // reaches last.
                    boolean last = (i == (names.size() - 1));
                    // Final copy of the name, captured by the event-thread lambda.
                    final String item = name;
                    AtomicReference ref = new AtomicReference();
                    SwingUtilities.invokeAndWait(() -> {
                        ForecastDialog dlg = createForecastDialog(DataStore.getProject().getForecastManager().getForecast(item), compName, location, col, adj);
                        if (!last) {
                            dlg.setAutoCloseDelay(0);
                            dlg.setAutoClose(false);
                        }
                        dlg.showDialog();
                        ref.set(dlg);
                    });

                    ForecastRunTask rt = new ForecastRunTask(name, compName, overwrite);
                    Future future = TaskRunner.submit(rt);

                    try {
                        int result = (Integer) future.get();
                        if (result < 0) {
                            // hide the dialog
                            ForecastDialog dlg = (ForecastDialog) ref.get();
                            dlg.hideDialog();
                        }
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    } catch (ExecutionException ex) {
                        LOGGER.log(Level.WARNING, ex, ex::getMessage);
                    }

                    // i advances only here, at the end of each pass.
                    i++;
                }
            }
        } finally {
            Hms.hmsDialogManager().setBusy(false);
        }

        return 0;
    }

    /**
     * Builds the dialog, with the main frame as parent when one exists. It places the dialog at
     * the origin plus 50 pixels; x also gets the column and cascade offsets, while y gets only the
     * cascade offset. Both callers invoke it inside invokeAndWait on the event thread.
     */
    private static ForecastDialog createForecastDialog(ForecastAlternative fc,
                                                       String compName, Point location,
                                                       int col, int adj) {
        ForecastDialog dlg;

        if (Hms.hmsFrame() != null) {
            dlg = new ForecastDialog(Hms.hmsFrame(), fc, compName, Hms.hmsFrame());
        } else {
            dlg = new ForecastDialog(fc, compName);
        }

        dlg.setLocation(location.x + 50 + col + adj, location.y + 50 + adj);
        return dlg;
    }

    @Override
    public Object call() throws Exception {
        return run();
    }
}
