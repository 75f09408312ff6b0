/*
 * Builds the SummaryReporter for a base and selected simulation on a worker thread and stores it
 * on the owning dialog when it finishes. done compares the pair it was started with against the
 * dialog's current fields and drops the result if they differ, so a slow older request cannot
 * overwrite a newer one.
 */
package hms.gui.statsreport;

import hms.gui.report.StandardReportUtil;
import hms.report.basin.SummaryReporter;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

class ReportSourceWorker extends SwingWorker {
    final String baseSimulation;
    final String selectedSimulation;
    final StatisticsReportDialog owner;

    ReportSourceWorker(StatisticsReportDialog dialog, String base, String selected) {
        super();
        owner = dialog;
        baseSimulation = base;
        selectedSimulation = selected;
    }

    protected SummaryReporter buildReportSource() {
        return StandardReportUtil.buildReportData(baseSimulation, selectedSimulation);
    }

    @Override
    protected void done() {
        if (!Objects.equals(baseSimulation, owner.baseSimulation) || !Objects.equals(selectedSimulation, owner.selectedSimulation)) {
            return; // Selection has changed since this worker started
        }

        try {
            owner.reportSource = (SummaryReporter) get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // On failure the cause is logged and the owner's reportSource stays null, so
            // generating a report does nothing.
            StatisticsReportDialog.LOG.log(Level.SEVERE, "Failed to build report source", e.getCause());
        }
    }

    @Override
    protected Object doInBackground() throws Exception {
        return buildReportSource();
    }
}
