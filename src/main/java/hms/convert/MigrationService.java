package hms.convert;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mil.army.usace.hec.dss.migrator.BatchProgressListener;
import mil.army.usace.hec.dss.migrator.Dss7Migrator;
import mil.army.usace.hec.dss.migrator.MigrationResult;
import mil.army.usace.hec.dss.migrator.MigrationStatus;
import mil.army.usace.hec.dss.migrator.MigrationSummary;

/**
 * Core migration logic: wraps {@link Dss7Migrator} to migrate a path string,
 * convert a batch of paths, find version 6 files, and format per-file status messages.
 */
public final class MigrationService {

        /**
         * One migrator is shared by every call in this class.
         */
        private static final Dss7Migrator migrator = Dss7Migrator.create();

        /**
         * Migrate the DSS file at the given path string, reporting the result
         * to the display list.
         *
         * @param path absolute path to a DSS file
         */
        public static void migratePath(String path) {
                Path filePath = Path.of(path);
                MigrationResult result;
                try {
                        // A RuntimeException becomes a FAILED result carrying its text, so the
                        // file is still reported instead of the exception escaping.
                        result = migrator.migrate(filePath);
                } catch (RuntimeException ex) {
                        result = MigrationResult.of(MigrationStatus.FAILED, ex.toString());
                }
                reportResult(filePath, result);
        }

        /**
         * Migrate a collection of absolute path strings in batch, closing all
         * open DSS files before starting. The listener is notified per file
         * and a summary is reported to the display.
         *
         * @param paths    absolute path strings to migrate (typically only version 6 files)
         * @param listener observer for per-file progress events
         * @return {@code true} only if every file was successfully migrated or already up to date
         */
	public static boolean migrateBatch(Collection<String> paths, BatchProgressListener listener) {
		// Closes every DSS file this process holds open before any file is migrated, so none is in
		// use while it is rewritten.
		HecDSSFileAccess.closeAllFiles();

		List<Path> filePaths = paths.stream().map(Path::of).collect(Collectors.toList());
		Map<Path, MigrationResult> rawResults = migrator.migrateBatch(filePaths, listener);
		MigrationSummary summary = MigrationSummary.of(rawResults);

		// Summary 100100 gives the migrated, up-to-date and failed counts. It is posted whether or
		// not any file failed.
		var args = new Object[] { summary.migrated(), summary.alreadyUpToDate(), summary.failed() };
		String message = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100100, args);

		ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST);
		// False if even one file failed.
		return summary.allSucceeded();
	}

	/**
	 * Return only the input paths that are version 6 DSS files,
	 * skipping non-DSS files and version 7 files.
	 *
	 * @param paths absolute path strings to inspect
	 * @return path strings of version 6 files only
	 */
	public static Set<String> findVersion6Files(Collection<String> paths) {
		List<Path> pathList = new ArrayList<>(paths.size());
		for (String s : paths)
			pathList.add(Path.of(s));
		// Keeps the migrator's order and drops repeated paths.
		return migrator.filterVersion6(pathList).stream()
				.map(Path::toString)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Format a per-file migration outcome as a notification string
	 * for display in the results list.
	 *
	 * @param file   the path that was processed
	 * @param result the migration result for that file
	 * @return formatted message string
	 */
	static String formatResultMessage(Path file, MigrationResult result) {
		// Every status other than these two, FAILED included, is reported at ERROR level. The
		// up-to-date note leaves out result.message().
		return switch (result.status()) {
		case MIGRATED -> ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100101,
				new Object[] { file.toString(), result.message() });
		case ALREADY_UP_TO_DATE -> ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100102,
				new Object[] { file.toString() });
		default -> ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100103,
				new Object[] { file.toString(), result.message() });
		};
	}

	/**
	 * Format a per-file "starting migration" progress message.
	 *
	 * @param file  the path being processed
	 * @param index index of the current file
	 * @param total total number of files in the batch
	 * @return progress message string
	 */
	static String formatProgressMessage(Path file, int index, int total) {
		// Only the file name is shown here, while result messages carry the full path.
		return ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100111,
				new Object[] { file.getFileName(), index, total });
	}

	/**
	 * Format and dispatch a per-file migration outcome notification.
	 *
	 * @param file   the path that was processed
	 * @param result the migration result for that file
	 */
	private static void reportResult(Path file, MigrationResult result) {
		ErrorProcessor.notifyError(formatResultMessage(file, result), ErrorDestination.DISPLAYLIST);
	}

}
