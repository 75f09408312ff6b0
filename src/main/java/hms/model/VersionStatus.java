package hms.model;

public enum VersionStatus
{
	/**
	 * Also used when the file has no Version entry.
	 */
	UNKNOWN, // Couldn't read the file.
	OLDER, // PROJECT_VERSION < CURRENT_VERSION
	CURRENT, // PROJECT_VERSION == CURRENT_VERSION
	NEWER; // PROJECT_VERSION > CURRENT_VERSION
}
