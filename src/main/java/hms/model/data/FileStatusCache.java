package hms.model.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the status of data files, so that readers that check a file before each read don't ask
 * the file system every time. A status stays until it is invalidated, which the readers do when
 * they drop what they read from the file.
 */
public final class FileStatusCache {

	private static final FileStatusCache INSTANCE = new FileStatusCache();

	private final Map<String, FileStatus> statuses = new ConcurrentHashMap<>();

	private FileStatusCache() {
	}

	/** @return the one cache */
	public static FileStatusCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the status of a file, reading it when none is kept.
	 *
	 * @param path the file
	 * @return its status
	 */
	public FileStatus getStatus(String path) {
		return statuses.computeIfAbsent(path, FileStatusCache::read);
	}

	/**
	 * Drops the kept status of a file, so that the next request reads it again.
	 *
	 * @param path the file
	 */
	public void invalidate(String path) {
		if (path != null) {
			statuses.remove(path);
		}
	}

	private static FileStatus read(String path) {
		try {
			Path file = Path.of(path);
			if (Files.isRegularFile(file) && Files.isReadable(file)) {
				return new FileStatus(true, Files.getLastModifiedTime(file).toInstant());
			}
		} catch (Exception e) {
			// An unreadable name or file counts as not readable.
		}
		return new FileStatus(false, Instant.MIN);
	}
}
