/*
 * Stand-in (stubs/) for the DSS file migration library: the counts of a batch migration.
 */
package mil.army.usace.hec.dss.migrator;

import java.nio.file.Path;
import java.util.Map;

/**
 * How many files of a batch ended in each status.
 *
 * @param migrated        files whose records were copied into a current file
 * @param alreadyUpToDate files that were already current
 * @param failed          files that could not be migrated
 */
public record MigrationSummary(int migrated, int alreadyUpToDate, int failed) {

    /**
     * @param results the result of every file of a batch
     * @return the counts
     */
    public static MigrationSummary of(Map<Path, MigrationResult> results) {
        int migrated = 0;
        int upToDate = 0;
        int failed = 0;
        for (MigrationResult result : results.values()) {
            switch (result.status()) {
                case MIGRATED -> migrated++;
                case ALREADY_UP_TO_DATE -> upToDate++;
                case FAILED -> failed++;
            }
        }
        return new MigrationSummary(migrated, upToDate, failed);
    }

    /**
     * @return true when no file failed
     */
    public boolean allSucceeded() {
        return failed == 0;
    }
}
