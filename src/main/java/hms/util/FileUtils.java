package hms.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public class FileUtils {

	/**
	 * Returns the specified filename with any non-native separator characters
	 * replaced by the platform-dependent file separator character.
	 *
	 * @param filename a filename that may contain incorrect separator characters
	 * @return a file path with corrected separator characters
	 */
	public static String normalizeSeparators(String filename) {
		if (filename == null) {
			// Quietly allow null values.
			return null;
		}

		// On Windows forward slashes become backslashes; elsewhere backslashes become forward
		// slashes.
		if (File.separatorChar == '\\') {
			return filename.replace('/', File.separatorChar);
		} else {
			return filename.replace('\\', File.separatorChar);
		}
	}

	/**
	 * Returns a sibling path, if {@code path} exists on disk, that doesn't
	 * already exist.
	 *
	 * @param path the path
	 * @return a sibling path that doesn't already exist
	 */
	public static Path uniqueSiblingPath(Path path) {
		if (Files.notExists(path)) {
			return path;
		}
		// The counter goes before the last dot: "run.dss" tries "run_1.dss", "run_2.dss" until one
		// is free. A name without a dot gets the counter at the end.
		String fileName = path.getFileName().toString();
		String root = fileName;
		String ext = "";
		int idx = root.lastIndexOf('.');
		if (idx != -1) {
			root = fileName.substring(0, idx);
			ext = fileName.substring(idx);
		}
		int n = 1;
		Path p = path.resolveSibling(root + "_" + n + ext);
		while (Files.exists(p)) {
			n++;
			p = path.resolveSibling(root + "_" + n + ext);
		}
		return p;
	}

	public static String getExtension(Path path) {
		String filename = Optional.ofNullable(path)
				.map(Path::getFileName)
				.map(Path::toString)
				.orElse("");
		int index = filename.lastIndexOf(".");
		// A null path, or a name whose only dot is first like ".ext", gives null; "a.TXT" gives
		// "TXT" with case kept.
		return index > 0 ? filename.substring(index + 1) : null;
	}

	/**
	 * Puts a file in place of another, replacing it; the move is atomic where the file system
	 * allows it.
	 * @param source the file to move
	 * @param target the file to replace
	 * @throws java.io.IOException when the file cannot be moved
	 */
	public static void replace(Path source, Path target) throws java.io.IOException {
		try {
			Files.move(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
					java.nio.file.StandardCopyOption.ATOMIC_MOVE);
		} catch (java.nio.file.AtomicMoveNotSupportedException ex) {
			Files.move(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
