package hms.util;

import hms.model.data.DataStore;
import hms.model.data.DataPaths;
import hms.model.data.grid2.RecordLocation;
import hms.convert.MigrationService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import mil.army.usace.hec.dss.migrator.DssFiles;

/**
 * Helpers for locating data/pathnames of files.
 *
 */
public final class DataFileUtils
{
	private static final Logger log = Logger.getLogger(DataFileUtils.class.getName());

	private DataFileUtils()
	{
	}

	/**
	 * Copies the data source's file into the project directory and returns the data source with
	 * the absolute path of the copy, or an empty path if the copy failed.
	 */
	public static RecordLocation relocateDataFile(RecordLocation dataSource2)
	{
		// A failed copy yields an empty filename, never null.
		return dataSource2.withFilename(Optional.ofNullable(copyToProjectDir(Path.of(dataSource2.getFilename())))
				.map(Path::toAbsolutePath)
				.map(Path::toString)
				.orElse(""));
	}

	/**
	 * Copy the file into the project directory under a unique name.
	 *
	 * @param fn the path of the file to copy into the project directory
	 * @return the path of the copy if successful, null on failure to copy the file.
	 */
	private static Path copyToProjectDir(Path fn)
	{
		if (Files.notExists(fn))
		{
			// nothing to copy
			log.warning("Attempted to copy a non-existing file");
			return null;
		}

		// The copy keeps the source's file name inside the project directory.
		Path projectRelativePath = Path.of(DataStore.getCurrent().projectDirectory())
				.resolve(fn.getFileName());

		Path moveTo = FileUtils.uniqueSiblingPath(projectRelativePath);

		try
		{
			// No copy options are given, so an existing target makes this throw and the method
			// return null.
			return Files.copy(fn, moveTo);
		}
		catch (IOException e)
		{
			log.warning("Failed to copy data file into project data dir");
			return null;
		}
	}

	public static String relativeToDataDir(String filename)
	{
		Path fn = Path.of(filename);
		Path dataRoot = Path.of(DataPaths.dataRoot());
		// Path.startsWith compares whole name elements. With root /data, /data/a/x.dss gives
		// a/x.dss, while /data2/x.dss is returned unchanged.
		return fn.startsWith(dataRoot)
				? dataRoot.relativize(fn).toString()
				: filename;
	}

	public static Set<String> collectDssPaths(String dssFilenameWithoutExt, String filename)
	{
		// HashSet merges both sources and drops duplicates, but loses the discovery order kept by
		// discoverDssFiles.
		Set<String> dssFiles = new HashSet<>(discoverDssFiles(Path.of(filename)));
		dssFiles.addAll(DataStore.findRelatedFiles(dssFilenameWithoutExt, filename));

		return dssFiles;
	}

	public static Set<String> discoverDssFiles(Path filename)
	{
		return DssFiles.discover(filename).stream()
				.map(Path::toString)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public static Set<String> findDssPaths(String dssFilenameWithoutExt, String filename)
	{
		Set<String> dssFiles = collectDssPaths(dssFilenameWithoutExt, filename);
		return normalizePaths(dssFiles);
	}

	public static Set<String> findDssFiles(File dssFile)
	{
		String path = dssFile.getParent();
		// A file with no parent directory yields an empty set.
		if (path == null)
		{
			return Set.of();
		}

		String name = dssFile.getName();
		// Only the last extension is cut: run.v7.dss becomes run.v7. A name without a dot is used
		// whole.
		int dot = name.lastIndexOf('.');
		String dssFilenameWithoutExt = dot < 0 ? name : name.substring(0, dot);
		return findDssPaths(dssFilenameWithoutExt, path);
	}

	public static Set<String> normalizePaths(Set<String> paths)
	{
		return MigrationService.findVersion6Files(paths);
	}
}
