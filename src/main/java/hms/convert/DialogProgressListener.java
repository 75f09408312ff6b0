/*
 * Relays a batch migrator's per-file events into a progress dialog: a start event appends a
 * progress line, and a completion event appends the formatted result and advances the progress
 * bar. Both texts come from MigrationService, so they match what the logging listener reports.
 */
package hms.convert;

import hms.gui.widgets.ProgressMessageDialog;

import java.nio.file.Path;

import mil.army.usace.hec.dss.migrator.BatchProgressListener;
import mil.army.usace.hec.dss.migrator.MigrationResult;

/**
 * {@link BatchProgressListener} implementation that forwards per-file
 * migration events to a {@link ProgressMessageDialog}.
 */
class DialogProgressListener implements BatchProgressListener {

        /**
         * The same dialog is held by the background worker that runs the batch, which enables its
         * close button afterward.
         */
        final ProgressMessageDialog progressDialog;

        DialogProgressListener(ProgressMessageDialog progressDialog) {
                this.progressDialog = progressDialog;
        }

        @Override
        public void onFileStart(int current, int total, Path file) {
                progressDialog.appendMessage(MigrationService.formatProgressMessage(file, current, total));
        }

        @Override
        public void onFileComplete(int current, int total, Path file, MigrationResult result) {
                progressDialog.appendMessage(MigrationService.formatResultMessage(file, result));
                // Multiplying before dividing keeps the fraction in integer math, so file 3 of 8
                // gives 300 / 8 = 37; the bar reaches 100 when current equals total.
                progressDialog.setProgress(current * 100 / total);
        }
}
