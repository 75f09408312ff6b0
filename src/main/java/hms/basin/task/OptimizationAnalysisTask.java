/*
 * Runs one optimization analysis for a basin parameter entry, then refreshes the linked forecast.
 * First the dispose task runs for the entry's name, the entry is attached to its analysis and the
 * optimization dialog is shown on the event thread. Then the toggle task runs, the forecast is
 * prepared again and notified ready, and results are shown only if the toggle step did not report
 * a negative result. The finally block clears busy, detaches the entry from the analysis and
 * disposes the dialog. It returns -1 when the analysis or the forecast is missing, and 0
 * otherwise.
 */
package hms.basin.task;

import hms.Hms;
import hms.gui.OptimizationDialog;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.optimization.OptimizationAnalysis;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class OptimizationAnalysisTask implements Callable {
    private static final Logger LOGGER = Logger.getLogger(OptimizationAnalysisTask.class.getName());

    private final BasinParameterEntry link;
    private final boolean runModel;

    public OptimizationAnalysisTask(BasinParameterEntry link, boolean runModel) {
        this.link = link;
        this.runModel = runModel;
    }

    public Integer execute() throws Exception {
        AtomicReference<OptimizationDialog> diagRef = new AtomicReference<>();

        // Posted with invokeLater, so busy is set asynchronously; the finally posts the matching
        // reset, and the event queue keeps the two in order.
        SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().setBusy(true));

        try {
            String name = link.getName();
            OptimizationDisposeTask disposeTask = new OptimizationDisposeTask(name);
            // The dispose task runs on this thread, before the analysis is looked up.
            disposeTask.doWork();

            OptimizationAnalysis oa = link.getOptimization();

            if (oa == null) {
                LOGGER.log(Level.WARNING, "Optimization analysis not found: " + link.getName());
                // This early return still runs the finally: busy is reset, and because no dialog
                // was created, nothing is disposed.
                return -1;
            }

            // associate entry link with optimization analysis...
            oa.setEntryLink(link);

            // invokeAndWait makes sure diagRef holds the dialog before the toggle task starts, so
            // a failed toggle can hide it.
            SwingUtilities.invokeAndWait(() -> {
                OptimizationDialog diag;

                if (Hms.hmsFrame() != null) {
                    diag = new OptimizationDialog(Hms.hmsFrame(), link.getOptimization(), Hms.hmsFrame());
                } else {
                    diag = new OptimizationDialog(link.getOptimization());
                }

                diag.showDialog();
                diagRef.set(diag);
            });

            boolean displayResults = true;
            OptimizationToggleTask toggleTask = new OptimizationToggleTask(name, runModel);
            Integer result = toggleTask.doWork();
            // A null result counts as success; only a negative value suppresses the results and
            // hides the dialog.
            if (result != null && result < 0) {
                displayResults = false;
                OptimizationDialog diag = diagRef.get();
                if (diag != null) {
                    SwingUtilities.invokeLater(diag::hideDialog);
                }
            }

            final ForecastAlternative fa = link.getForecast();
            if (fa == null) {
                LOGGER.log(Level.WARNING, "Forecast alternative not found for link: " + link.getName());
                // This return comes after the optimization has already run; the finally still
                // detaches the entry and disposes the dialog.
                return -1;
            }

            String dirName = fa.getModelDirectory();
            String compName = fa.getComputeName2();
            ForecastPrepareTask prepareTask = new ForecastPrepareTask(dirName, compName);
            // The prepare task runs on this thread with the forecast's model directory and compute
            // name; resetForecast then notifies the forecast that it is ready.
            prepareTask.execute();
            resetForecast();

            if (displayResults) {
                OptimizationResultsTask resultTask = new OptimizationResultsTask(link);
                // OptimizationResultsTask posts its UI work to the event thread itself, so this
                // call returns without waiting for it.
                resultTask.execute();
            }
        } finally {
            SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().setBusy(false));

            // Unassociate optimization analysis with entry link...
            OptimizationAnalysis oa = link.getOptimization();
            if (oa != null) {
                // The cast picks the BasinParameterEntry overload of setEntryLink for the null
                // argument.
                oa.setEntryLink((BasinParameterEntry) null);
            }
            OptimizationDialog diag = diagRef.get();
            if (diag != null) {
                // Disposal is queued after any hideDialog posted earlier, so the event thread runs
                // the two in that order.
                SwingUtilities.invokeLater(diag::dispose);
            }
        }

        return 0;
    }

    /**
     * Does nothing when the entry has no forecast.
     */
    private void resetForecast() {
        ForecastAlternative fc = link.getForecast();
        if (fc != null) {
            fc.notifyReady();
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
