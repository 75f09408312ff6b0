package hms.gui.explorer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.met.depthArea.GriddedPrecip;
import hms.grid.FloatGrid;
import hms.spatial.grid.io.GeoTiffWriter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import hms.gui.widgets.ProgressDialog;

/**
 * SwingWorker that is responsible for exporting the currently loaded gridded precipitation data to
 * a user defined GeoTIFF file.
 */
class ExportWorker extends SwingWorker {
    final GriddedPrecip exportModel;
    final AtomicBoolean cancelled;
    final ProgressDialog progressDialog;
    final ExportDialog owner;

    /**
     * Construct an ExportWorker tied to a parent dialog.
     *
     * @param owner          The dialog attempting to export the grid data to a file
     * @param exportModel    The grid containing precipitation data that will be exported
     * @param cancelled      AtomicBoolean to track when the Export task has been cancelled
     * @param progressDialog The dialog showing the export progress
     */
    ExportWorker(final ExportDialog owner, final GriddedPrecip exportModel, final AtomicBoolean cancelled, final ProgressDialog progressDialog) {
        super();
        this.owner = owner;
        this.exportModel = exportModel;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
    }

    /**
     * Task to handle the actual export of the gridded precipitation data to a file.
     *
     * @return null
     */
    protected Void exportTask() {
        /*  Move current data to FloatGrid */
        final FloatGrid grid = exportModel.toFloatGrid();

        /* Check if cancel was requested before writing data to file */
        if (cancelled.get())
            return null;

        /* Write data to file */
        try (final GeoTiffWriter raster = GeoTiffWriter.open(owner.pathField.getText())) {
            // Cancellation is checked only once, after the grid conversion and before this write,
            // so a cancel that arrives later does not stop it. The writer is closed even if write
            // throws.
            raster.write(grid);
        }

        /* Return null for no error */
        return null;
    }

    /**
     * Closes the progress dialog and owner dialog when the task completes
     */
    @Override
    public void done() {
        /* Close Dialog Box */
        progressDialog.dispose();
        // Runs on the event thread once the background task ends, whether it finished, was
        // cancelled or threw, so both dialogs always close; a failed export says why.
        owner.dispose();
        try {
            get();
        } catch (CancellationException | InterruptedException e) {
            // A cancelled export writes nothing and has nothing to tell.
        } catch (ExecutionException e) {
            ErrorProcessor.notifyError(String.valueOf(e.getCause().getMessage()), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    /**
     * Runs the export task
     */
    @Override
    protected Object doInBackground() throws Exception {
        // The target path is read from the owner's field during this call, on the worker thread.
        return exportTask();
    }

}
