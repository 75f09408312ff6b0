/*
 * Helpers over the HDF object library that walk a group path under a parent group, fetching each
 * level or creating it when absent, delete the group at the end of such a path, and read the root
 * group's Projection attribute as a string. Paths are built from the parent's full name plus each
 * given name, joined by '/' only when the current path does not already end in one. Group failures
 * become IllegalStateException or IOException carrying the path and file name, while projection
 * reading logs and falls back to the empty string.
 */
package hms.util;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.mesh.hdf.HdfFileHandle;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for working with HDF5 files.
 *
 */
public class Hdf5Utils {
	private static final Logger logger = Logger.getLogger(Hdf5Utils.class.getName());

	/**
	 * Each pass looks up the accumulated path: parent "/" with groups {"a", "b"} gives "/a" and
	 * then "/a/b". A missing level is created under the previous group, so the chain grows one
	 * level at a time and the last group is returned.
	 */
	public static Group getOrCreateGroup(FileFormat file, Group parent, String[] groups) {
		String sep = "/";
		Group group = null;
		Group previous = parent;
		StringBuilder path = new StringBuilder(parent.getFullName());

		try {
			for (String name : groups) {
				// Adds '/' only when the path doesn't already end in it, so a root parent "/"
				// gives "/a" rather than "//a".
				if (path.lastIndexOf(sep) < (path.length() - 1)) {
					path.append(sep);
				}
				path.append(name);
				group = (Group) file.get(path.toString());
				if (group == null) {
					group = file.createGroup(name, previous);
				}
				previous = group;
			}
		} catch (Exception e) {
			String message = MessageFormat.format(
					"Unable to create or retrieve HDF5 group \"{0}\" in file {1}",
					path, file.getName());
			throw new IllegalStateException(message, e);
		}

		// An empty groups array leaves group null and reaches the throw below instead of returning
		// the parent.
		if (group != null) {
			return group;
		}

		throw new IllegalStateException(
				MessageFormat.format(
						"Unable to create or retrieve HDF5 group \"{0}\" in file {1}",
						path, file.getName()));
	}

	public static void deleteGroup(FileFormat file, Group parent, String[] groups)
			throws IOException {
		String sep = "/";
		StringBuilder path = new StringBuilder(parent.getFullName());

		try {
			for (String name : groups) {
				if (path.lastIndexOf(sep) < (path.length() - 1)) {
					path.append(sep);
				}
				path.append(name);
			}
			// Only the final group on the path is looked up and deleted; a missing group is not
			// treated as an error.
			Group group = (Group) file.get(path.toString());
			if (group != null) {
				file.delete(group);
			}
		} catch (Exception e) {
			throw new IOException(
					MessageFormat.format(
							"Unable to delete HDF5 group \"{0}\" in file {1}",
							path, file.getName()),
					e);
		}
	}

	/**
	 * Reads the projection metadata from the specified file, if it is present.
	 * 
	 * @param filename the HDF5 filename
	 * @return the projection metadata, or the empty string if it doesn't exist
	 */
	public static String readProjection(String filename) {
		FileFormat hmshdf = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		String projstr = "";

		Attribute attr;

		if (hmshdf == null) {
			// Reported through ErrorProcessor with the filename when no HDF5 file format is
			// available; projstr stays empty and is still returned.
			ErrorProcessor.notifyError(17952, new Object[] { filename },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			// try-with-resources closes the handle even when reading the attributes throws.
			try (HdfFileHandle fh = HdfFileHandle.openFile(hmshdf, filename)) {
				Group root = (Group) fh.getFile().get("/");
				for (Object _attr : root.getMetadata()) {
					attr = (Attribute) _attr;
					// Names are matched case-insensitively. The first matching attribute whose
					// first string is non-empty wins; an empty value lets the search continue.
					if (attr.getName().equalsIgnoreCase("Projection")) {
						String[] strs = (String[]) attr.getValue();
						if (!strs[0].isEmpty()) {
							projstr = strs[0];
							break;
						}
					}
				}
			} catch (Exception e) {
				String message = "An exception occurred while reading data from HDF5 file: " + filename;
				logger.log(Level.SEVERE, message, e);
			}
		}

		return projstr;
	}
}
