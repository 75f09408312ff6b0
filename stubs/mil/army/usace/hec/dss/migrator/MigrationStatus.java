/*
 * Stand-in (stubs/) for the DSS file migration library: how the migration of one file ended.
 */
package mil.army.usace.hec.dss.migrator;

/**
 * The outcome of migrating one file.
 */
public enum MigrationStatus {

    /** The file was of an older version; its records were copied into a current file. */
    MIGRATED,
    /** The file was already of the current version and was left as it was. */
    ALREADY_UP_TO_DATE,
    /** The file could not be read or rewritten; it was left as it was. */
    FAILED
}
