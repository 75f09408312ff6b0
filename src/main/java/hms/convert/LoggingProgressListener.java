/*
 * Reports a batch migrator's per-file events through the application's error processor instead of
 * a dialog, for the migration runs started by MigrationRunner. Start and completion texts are
 * formatted by MigrationService and posted to the display list.
 */
package hms.convert;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.nio.file.Path;

import mil.army.usace.hec.dss.migrator.BatchProgressListener;
import mil.army.usace.hec.dss.migrator.MigrationResult;

/**
 * {@link BatchProgressListener} implementation that delegates to the
 * {@link MigrationService} formatting methods for consistent logging.
 */
class LoggingProgressListener implements BatchProgressListener {

        @Override
        public void onFileStart(int current, int total, Path file) {
                reportMessage(MigrationService.formatProgressMessage(file, current, total));
        }

        @Override
        public void onFileComplete(int current, int total, Path file, MigrationResult result) {
                reportMessage(MigrationService.formatResultMessage(file, result));
        }

        private void reportMessage(String message) {
                // Only messages whose level ErrorLevel.fromMessage recognizes are posted; anything
                // classified as UNKNOWN is dropped without notice, for both start and completion
                // events.
                if (!ErrorLevel.fromMessage(message).equals(ErrorLevel.UNKNOWN))
                        ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST);
        }
}
