package hms.convert;

import hms.util.DataFileUtils;

import java.io.File;
import java.util.Set;

import mil.army.usace.hec.dss.migrator.BatchProgressListener;

/**
 * Orchestrates the non-GUI DSS version 6 to version 7 migration workflow:
 * finding files, migrating them in batch using {@link MigrationService},
 * and reporting results via {@link LoggingProgressListener}.
 */
public class MigrationRunner {

        /**
         * Find DSS files under {@code inputDirectory} matching {@code pattern},
         * then migrate all of them.
         *
         * @param inputDirectory root directory to scan
         * @param pattern        filename pattern
         * @return {@code true} if all migrations succeeded (or no files were found)
         */
	public static boolean migrateMatching(String inputDirectory, String pattern) {
		return migrateAll(DataFileUtils.findDssPaths(pattern, inputDirectory));
	}

	/**
	 * Find version 6 DSS files under {@code pathOrDirectory} (files or folders)
	 * and migrate them all using {@link MigrationService}.
	 *
	 * @param pathOrDirectory file or directory path to inspect
	 * @return {@code true} if all migrations succeeded (or no files were found)
	 */
	public static boolean migrateFileOrFolder(String pathOrDirectory) {
		return migrateAll(DataFileUtils.findDssFiles(new File(pathOrDirectory)));
	}

	/**
	 * An empty set returns true without closing any DSS files or posting a summary.
	 */
	private static boolean migrateAll(Set<String> paths) {
		if (paths.isEmpty())
			return true;

		return MigrationService.migrateBatch(paths, createListener());
	}

	/**
	 * Create a batch progress listener that delegates to the
	 * {@link MigrationService} formatting methods for consistent logging.
	 *
	 * @return a listener that reports results via {@link hms.ErrorProcessor}
	 */
	private static BatchProgressListener createListener() {
		// Results go to the display list rather than a dialog, so this workflow needs no window.
		return new LoggingProgressListener();
	}
}
