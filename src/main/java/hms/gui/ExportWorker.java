/*
 * Exports a grid source to basin output files on a background thread for a date-range dialog, then
 * reports the outcome on the event dispatch thread. doInBackground builds the time steps from the
 * dialog's start and end selections and hands them to a BasinExporter, whose progress events drive
 * the progress dialog. It records either the number of steps or the exception. done() then closes
 * both dialogs and shows either the error or the output location.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;

import java.awt.Cursor;
import java.awt.Frame;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import hms.gui.widgets.ProgressDialog;
import hms.gui.results.timeslider.ExportOptions;
import hms.gui.results.timeslider.BasinExporter;
import hms.model.data.DataStore;
import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

class ExportWorker
        extends SwingWorker<Void, Void>
{
    final String outputPath;
    final ProgressDialog progressDialog;
    final AtomicInteger stepCount;
    final ExportOptions options;
    final DateRangeDialog dialog;
    /** The export's failure, shown by done(); null after a successful export. */
    private volatile Exception failure;

    ExportWorker(DateRangeDialog dialog, String outputPath,
                 ProgressDialog progressDialog, AtomicInteger stepCount, ExportOptions options) {
        this.dialog = dialog;
        this.outputPath = outputPath;
        this.progressDialog = progressDialog;
        this.stepCount = stepCount;
        this.options = options;
    }

    /**
     * Exceptions are logged and not rethrown; after a failed export done() reports the error
     * instead of revealing the output location.
     */
    protected Void exportSeries() {

        // Captured before the try so that the finally block can restore it whether or not the
        // export succeeds.
        Cursor oldFrameCursor = Frame.getFrames()[0].getCursor();

        try {
            Frame.getFrames()[0].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int timeStepMin = dialog.gridSource.getTimeStepMinutes();

            List<ZonedDateTime> dates = new ArrayList<>();

            LocalDateTime startDate = LocalDateTime.parse(String.valueOf(dialog.startCombo.getSelectedItem()), DateRangeDialog.dateFormatter);
            LocalDateTime endDate = LocalDateTime.parse(String.valueOf(dialog.endCombo.getSelectedItem()), DateRangeDialog.dateFormatter);
            // The step count is the number of whole time steps between start and end, rounded
            // down; equal start and end still give one step. With start 00:00, end 03:00 and a
            // 60-minute step this gives 3. A zero time step with distinct dates throws
            // ArithmeticException, which the catch records as the failure.
            int strLength = startDate.isEqual(endDate) ? 1 : (int) (Duration.between(startDate, endDate).toMinutes() / timeStepMin);
            for (int i = 0; i < strLength; i++) {
                // Steps begin one time step after the start and are tagged UTC, so the example
                // above yields 01:00, 02:00 and 03:00.
                dates.add(ZonedDateTime.of(startDate.plusMinutes((long) (i + 1) * timeStepMin), ZoneId.of("Z")));
            }

            BasinExporter basinExporter = new BasinExporter(outputPath, DataStore.getProject());
            ProgressDialog progress = progressDialog;
            // Only "progress" property changes are forwarded, and their new value must be an
            // Integer.
            basinExporter.addProgressListener(event -> {
                if ("progress".equals(event.getPropertyName())) {
                    progress.setProgress((Integer) event.getNewValue());
                }
            });
            basinExporter.export(dialog.gridSource, dates.toArray(ZonedDateTime[]::new));

            // Set only after export returns, so stepCount is left unchanged on failure. done()
            // reads it to choose between showing the file and showing its folder.
            stepCount.set(dates.size());
        }
        catch (Exception e) {
            DateRangeDialog.logger.log(Level.SEVERE, e, e::getMessage);
            failure = e;
        }
        finally {
            // Queued to the event thread because the cursor and the dialog are Swing state, while
            // this method runs on the worker thread.
            SwingUtilities.invokeLater(() -> {
                Frame.getFrames()[0].setCursor(oldFrameCursor);
                progressDialog.dispose();
            });
        }

        return null;
    }

    @Override
    public void done() {
        progressDialog.dispose();
        dialog.dispose();

        if (failure != null) {
            ErrorProcessor.notifyError(failure.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return;
        }

        Path path = Path.of(outputPath);
        // When the single-file option is off and there is more than one step, the output's parent
        // folder is shown instead of the file.
        if (!options.isSingleFile() && stepCount.get() > 1) {
            path = path.getParent();
        }

        FileSaveUtil.showFileLocation(Hms.hmsFrame(), path);
    }

    @Override
    protected Void doInBackground() throws Exception {
        return exportSeries();
    }
}
