/*
 * Stand-in (stubs/) for the DSS file migration library: the observer of a batch migration.
 */
package mil.army.usace.hec.dss.migrator;

import java.nio.file.Path;

/**
 * Told before and after each file of a batch. {@code current} counts from 1 to {@code total}.
 */
public interface BatchProgressListener {

    /**
     * @param current the file's place in the batch, from 1
     * @param total   the number of files in the batch
     * @param file    the file about to be migrated
     */
    void onFileStart(int current, int total, Path file);

    /**
     * @param current the file's place in the batch, from 1
     * @param total   the number of files in the batch
     * @param file    the file just migrated
     * @param result  how its migration ended
     */
    void onFileComplete(int current, int total, Path file, MigrationResult result);
}
