package hms.model;

import hms.AppVersion;
import hms.util.task.VersionTask;
import hms.model.text.HmsTextFiles;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for determining the project version relative to the currently
 * executing version of the program.
 */
public class VersionChecker
{
	private static final Logger LOGGER = Logger.getLogger(VersionChecker.class.getName());

	/**
	 * An empty path is treated as incompatible without running the check.
	 */
	public boolean isCompatible(String versionFilePath)
	{
		if (versionFilePath.isEmpty())
			return false;
		// Blocks the caller until the VersionTask finishes on its own single-thread executor.
		return runCompatibilityCheck(versionFilePath);
	}
	
	public static ProjectVersion checkVersion(String versionFilePath)
	{	
		String projVersion = readVersionString(new File(versionFilePath));
		String currVersion = AppVersion.getVersionString(2);
		
		// An empty version string, whether the entry is missing or the file could not be read,
		// gives UNKNOWN.
		if (projVersion.isEmpty()) return new ProjectVersion(VersionStatus.UNKNOWN, projVersion, currVersion);
				
		int compVersion = compareVersions(projVersion, currVersion);
		
		VersionStatus status;
			
		// if project version is less than the current program version...
		if (compVersion < 0)
			status = VersionStatus.OLDER;
		else if (compVersion == 0)
			status = VersionStatus.CURRENT;
		else
			status = VersionStatus.NEWER;

		return new ProjectVersion(status, projVersion, currVersion);
		
	}

	private boolean runCompatibilityCheck(String filename)
	{
		File file = new File(filename);

		HashMap fileData = new HashMap<>();

		VersionTask versionTask = new VersionTask(file, fileData);

		ExecutorService executor = Executors.newSingleThreadExecutor();

		try
		{
			Future<Integer> resultFuture = executor.submit(versionTask);
			// Compatible only when the task returns 0. An interrupt or task failure is logged and
			// gives false.
			return resultFuture.get() == 0;
		}
		catch (InterruptedException e)
		{
			LOGGER.severe(e::getMessage);
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException e)
		{
			LOGGER.severe(e::getMessage);
		}
		finally
		{
			// Runs on every path, so no executor thread outlives the call.
			executor.shutdown();
		}

		return false;
	}

	/**
	 * Read and return the version string from the first 'version' entry
	 * in the file's parameter lines.
	 * @param file file to be checked
	 * @return Project file format version string, or an empty string if none was found
	 */
	private static String readVersionString(File file)
	{
		String result = "";
		
		try(BufferedReader reader = HmsTextFiles.openReader(file))
		{
			List<ParameterLine> lines = new ArrayList<>();
			int count = StringUtil.readParameterLines(reader, lines, false, false);
			if (count > 0)
			{
				for (ParameterLine line: lines)
				{
					// The key match ignores case. Only the first matching entry is used.
					if (line.key.equalsIgnoreCase("Version"))
					{
						result = line.value;
						break;
					}
				}
			}
		}
		catch (IOException ex)
		{
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
		}
		
		return result;
	}
	
	/**
	 * Returns an integer indicating the relative sort order (compatibility)
	 * of the two strings passed in. 
	 * @param projVersion First string being tested.
	 * @param currVersion Second string being tested.
	 * @return Integer value representing the comparison status between the two
	 * version strings. Positive: projVersion newer than currVersion.
	 * Zero: identical. Negative: projVersion older than currVersion.
	 */	
	private static int compareVersions(String projVersion, String currVersion)
	{
		// Split the version strings into their constituent parts.
		String[] projNums = projVersion.split("\\.");
		// Only the first two dot-separated fields are compared, so "4.1.2" and "4.1.7" compare as
		// equal. When the first fields match, a missing second field in the project string counts
		// as 0; the current string needs a second field, or ArrayIndexOutOfBoundsException is thrown.
		String[] currNums = currVersion.split("\\.");
		
		// Compare the first string field of each.
		String projStr = projNums[0];
		String currStr = currNums[0];
		
		// Right-justify each string by prepending spaces to the shorter one.
		while (projStr.length() < currStr.length()) projStr = " " + projStr;
		while (currStr.length() < projStr.length()) currStr = " " + currStr;
		
		// A space sorts before any digit, so padding makes plain digit strings compare
		// numerically. For example, "4.10" against "4.9" pads "9" to " 9", and "10" is greater, so
		// the result is positive.
		int comparison = projStr.compareTo(currStr);
		
		// If the comparison is equality, keep moving down the version string hierarchy.
		if (comparison == 0)
		{
			// Repeat comparison for the minor version (second field) strings
			projStr = projNums.length > 1 ? projNums[1] : "0";
			currStr = currNums[1];

			// Make sure they're all the same length
			while (projStr.length() < currStr.length()) projStr = " " + projStr;
			while (currStr.length() < projStr.length()) currStr = " " + currStr;
			
			comparison = projStr.compareTo(currStr);
			
		}
			
		return comparison;
		
	}

}
