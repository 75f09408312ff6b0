/*
 * Runs report generation off the event thread and reports the outcome afterwards. generateReport
 * shows the progress dialog, builds a ReportRequestBuilder from the collected selections and runs
 * it. Property events from that builder move the progress bar and record success or an error text.
 * done then closes both dialogs and shows, in this order of preference, the saved file's location,
 * the error text or a generic failure message.
 */
package hms.gui.report.standard;

import hms.Hms;
import hms.Icons;
import hms.gui.widgets.ProgressDialog;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;
import hms.report.group.ReportRequestBuilder;

import java.beans.PropertyChangeEvent;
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

public class ReportWorker extends SwingWorker<Void, Void> {
    private static final Logger LOGGER = Logger.getLogger(ReportWorker.class.getName());
    private final SummaryReporter reportData;
    private final Path outputPath;
    private final List<SummaryKind> sections;
    private final Map<String, List<String>> globalParameters;
    private final Map<String, List<String>> elementParameters;
    private final List<String> timeSeriesNames;
    private final ProgressDialog progressDialog;
    private final JDialog dialog;
    private final RunType simulationType;
    /**
     * Set only by a Message event whose value is Success; a run that ends without one counts as
     * failed even if no error was raised.
     */
    private boolean succeeded = false;
    /**
     * Filled either from an Error event or from a caught throwable; null or empty means no
     * specific reason is known.
     */
    private String errorMessage;

    ReportWorker(ReportWorkerBuilder builder) {
        this.reportData = builder.reportData;
        this.outputPath = builder.outputPath;
        this.sections = builder.sections;
        this.globalParameters = builder.globalParameters;
        this.elementParameters = builder.elementParameters;
        this.timeSeriesNames = builder.timeSeriesNames;
        this.progressDialog = builder.progressDialog;
        this.dialog = builder.parentDialog;
        this.simulationType = builder.simulationType;
    }

    public static ReportWorkerBuilder builder() {
        return new ReportWorkerBuilder();
    }

    @Override
    protected Void doInBackground() throws Exception {
        return generateReport();
    }

    protected Void generateReport() {
        // Queued onto the event thread, because this method runs on the worker thread.
        SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));
        try {
            ReportRequestBuilder builder = ReportRequestBuilder.builder()
                    .reporter(reportData)
                    .outputPath(outputPath)
                    .sections(sections)
                    .globalParameters(globalParameters)
                    .elementParameters(elementParameters)
                    .timeSeries(timeSeriesNames)
                    .runType(simulationType)
                    .build();
            // Registered before generate() so every event fired during generation reaches
            // updateActionListener.
            builder.addPropertyChangeListener(this::updateActionListener);
            builder.generate();
        } catch (Throwable throwable) {
            LOGGER.log(Level.SEVERE, "Standard report generation failed", throwable);
            // Some throwables carry no message, so toString keeps at least the exception class in
            // the text.
            errorMessage = throwable.getMessage() == null
                    ? throwable.toString()
                    : throwable.getMessage();
        }
        return null;
    }

    @Override
    protected void done() {
        progressDialog.dispose();
        dialog.setVisible(false);
        dialog.dispose();
        // Success wins over a recorded error: if both arrive, only the file location is shown.
        if (succeeded) {
            showReportLocation();
        } else if (errorMessage != null && !errorMessage.isEmpty()) {
            showErrorDialog(errorMessage);
        } else {
            showFailureDialog();
        }
    }

    private void showReportLocation() {
        FileSaveUtil.showFileLocation(Hms.hmsFrame(), outputPath);
    }

    private void showFailureDialog() {
        JOptionPane pane = new JOptionPane("Failed to Generate Report");
        pane.setIcon(null);
        // createDialog returns a modal dialog, so setVisible below blocks until the user closes
        // it.
        var dialog = pane.createDialog("Error");
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(Icons.getIcon("PROG_16").getImage());
        dialog.setVisible(true);
    }

    private void showErrorDialog(String message) {
        JOptionPane pane = new JOptionPane(message);
        pane.setIcon(null);
        var dialog = pane.createDialog("Error");
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(Icons.getIcon("PROG_16").getImage());
        dialog.setVisible(true);
    }

    private void updateActionListener(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "Message" -> {
                if ("Success".equals(evt.getNewValue())) {
                    succeeded = true;
                }
            }
            case "Error" -> errorMessage = evt.getNewValue().toString();
            case "Progress" -> {
                // Only Double values are used, truncated by intValue, so 42.9 shows as 42; values
                // of other types are ignored.
                if (evt.getNewValue() instanceof Double progress) {
                    progressDialog.setProgress(progress.intValue());
                }
            }
            default -> {
            }
        }
    }
}
