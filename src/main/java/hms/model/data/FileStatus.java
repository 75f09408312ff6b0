package hms.model.data;

import java.time.Instant;

/**
 * Whether a data file can be read, and when it was last changed.
 *
 * @param isReadable true when the file exists and may be read
 * @param getLastModified the time of the last change, {@link Instant#MIN} when unreadable
 */
public record FileStatus(boolean isReadable, Instant getLastModified) {
}
