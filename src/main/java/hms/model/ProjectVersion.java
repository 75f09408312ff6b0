package hms.model;

/**
 * The version a project was saved with, the version of the running program, and how the two
 * compare.
 *
 * @param status how the project version compares with the program version
 * @param projectVersion the version read from the project
 * @param programVersion the version of the running program
 */
public record ProjectVersion(VersionStatus status, String projectVersion, String programVersion) {
}
