package hms.gui.explorer;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import hms.gui.widgets.ProgressDialog;

/**
 * SwingWorker that cancels a running export and closes its ProgressDialog.
 */
class CancelExportWorker extends SwingWorker {
    final AtomicBoolean cancelled;
    final ProgressDialog progressDialog;

    /**
     * Construct a CancelExportWorker tied to a parent dialog
     *
     * @param dialog         The dialog that started the export
     * @param cancelled      AtomicBoolean to set canceled to true
     * @param progressDialog The dialog occupied by the export worker's progress
     */
    CancelExportWorker(final ExportDialog dialog, final AtomicBoolean cancelled, final ProgressDialog progressDialog) {
        super();
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
    }

    /**
     * Task to handle the dialog cancel request and set the export task to cancel
     *
     * @return null
     */
    protected Void cancelTask() {
        // Setting the flag stops only an export that has not yet reached its write; a write
        // already in progress continues. Disposing the progress dialog ends the modal wait in
        // exportFile.
        cancelled.set(true);
        progressDialog.dispose();
        return null;
    }

    /**
     * Runs the cancel task
     */
    @Override
    protected Object doInBackground() throws Exception {
        return cancelTask();
    }
}
