/*
 * Stand-in (stubs/) for the DSS file migration library: the result of migrating one file.
 */
package mil.army.usace.hec.dss.migrator;

/**
 * The outcome of migrating one file, with a line of detail (what was copied, or why it failed).
 *
 * @param status  how the migration ended
 * @param message the detail
 */
public record MigrationResult(MigrationStatus status, String message) {

    /**
     * @param status  how the migration ended
     * @param message the detail
     * @return the result
     */
    public static MigrationResult of(MigrationStatus status, String message) {
        return new MigrationResult(status, message);
    }
}
