/*
 * Runs summary statistics report generation off the event thread and reports the outcome in a
 * popup. The constructor copies its inputs from a ReportGenerationWorkerBuilder. doInBackground
 * hands off to runGeneration, which builds a SummaryReportBuilder, listens to its property events,
 * and records success, error text and progress in shared fields. After the background step ends,
 * done reads those fields on the event thread, closes both dialogs, and shows either the output
 * location, the error text or a generic failure popup.
 */
package hms.gui.statsreport;

import hms.Hms;
import hms.Icons;
import hms.gui.widgets.ProgressDialog;
import hms.summary.StatisticResult;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.Statistic;
import hms.report.summary.output.build.SummaryReportBuilder;

import java.awt.Image;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

public class ReportGenerationWorker extends SwingWorker {
    private static final Logger LOG = Logger.getLogger(ReportGenerationWorker.class.getName());
    private final SummaryReporter reportSource;
    private final Path outputPath;
    private final Map<Statistic, List<StatisticResult>> records;
    private final ProgressDialog progressDialog;
    private final JDialog parentDialog;
    private final RunType options;
    /**
     * Set only by a "Message" event whose value is "Success". done checks it before errorMessage,
     * so success wins if both are set.
     */
    private boolean succeeded = false;
    private String errorMessage;

    ReportGenerationWorker(ReportGenerationWorkerBuilder builder) {
        reportSource = builder.source;
        outputPath = builder.output;
        progressDialog = builder.progressDialog;
        records = builder.records;
        parentDialog = builder.parentDialog;
        options = builder.options;

    }

    public static ReportGenerationWorkerBuilder builder() {
        return new ReportGenerationWorkerBuilder();
    }

    protected Void runGeneration() {
        // Queued on the event thread because this method runs on the worker thread; the dialog is
        // closed later in done.
        SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));

        SummaryReportBuilder builder = SummaryReportBuilder
                .builder()
                .source(reportSource)
                .output(outputPath)
                .records(records)
                .runType(options)
                .build();

        builder.addPropertyChangeListener(event -> {
            switch (event.getPropertyName()) {
                case "Message":
                    if ("Success".equals(event.getNewValue()))
                        succeeded = true;
                    break;
                case "Error":
                    errorMessage = event.getNewValue().toString();
                    break;
                case "Progress":
                    // Only Double values move the bar, truncated toward zero, so 42.9 shows as 42;
                    // other value types are ignored.
                    if (event.getNewValue() instanceof Double progressValue)
                        progressDialog.setProgress(progressValue.intValue());
                    break;
            }
        });

        // Any Throwable is caught so done still reaches its result popup; a failure with no
        // message falls back to the exception's toString text.
        try {
            builder.generate();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Summary statistics report generation failed", e);
            String message = e.getMessage();
            errorMessage = message == null ? e.toString() : message;
        }

        return null;
    }

    @Override
    protected void done() {
        // Runs on the event thread after the background step, and closes both dialogs before any
        // result popup appears.
        progressDialog.dispose();
        parentDialog.setVisible(false);
        parentDialog.dispose();
        if (succeeded) {
            showOutputLocation();
        } else if (errorMessage != null && !errorMessage.isEmpty()) {
            showErrorDialog(errorMessage);
        } else {
            showFailureDialog();
        }
    }

    private void showOutputLocation() {
        // Success popup, opens report directory
        FileSaveUtil.showFileLocation(Hms.hmsFrame(), outputPath);
    }

    private void showFailureDialog() {
        JOptionPane pane = new JOptionPane("Failed to Generate Report");
        pane.setIcon(null);
        JDialog popup = pane.createDialog("Error");
        Image img = Icons.getIcon("PROG_16").getImage();
        popup.setLocationRelativeTo(Hms.hmsFrame());
        popup.setIconImage(img);
        popup.setVisible(true);
    }

    private void showErrorDialog(String message) {
        JOptionPane pane = new JOptionPane(message);
        pane.setIcon(null);
        JDialog popup = pane.createDialog("Error");
        Image img = Icons.getIcon("PROG_16").getImage();
        popup.setLocationRelativeTo(Hms.hmsFrame());
        popup.setIconImage(img);
        popup.setVisible(true);
    }

    @Override
    protected Object doInBackground() throws Exception {
        return runGeneration();
    }
}
