package hms.model.data;

import hms.model.data.grid.DataType;

import java.io.File;
import java.nio.file.Path;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Names and paths of the project's data: how names of models, elements and records are compared,
 * the directories a project keeps its files in, the .dss file a compute writes to, and the C parts
 * of the .dss records that gages and computed results are stored under.
 *
 * <p>Names are compared as the user reads them: by the program's locale and without regard to
 * case, so "Outlet" and "OUTLET" name the same element.
 */
public final class DataPaths {

	/** The program's locale, as the settings choose it. */
	private static volatile Locale locale = Locale.getDefault();

	/** The .dss file that the running compute writes to, or null when none runs. */
	private static volatile String activeDssFile;

	private DataPaths() {
	}

	/**
	 * Element and data names are matched without regard to case or surrounding blanks.
	 *
	 * @param a one name
	 * @param b another name
	 * @return true when the two name the same thing
	 */
	public static boolean namesMatch(String a, String b) {
		return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
	}

	// ----------------------------------------------------------------------
	// Comparing names
	// ----------------------------------------------------------------------

	/**
	 * A collator of the program's locale that ignores case: its {@code equals(String, String)}
	 * tells whether two names are the same, and it orders names as lists show them.
	 *
	 * @return a new collator
	 */
	public static Collator nameComparator() {
		Collator collator = Collator.getInstance(locale);
		collator.setStrength(Collator.SECONDARY);
		return collator;
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getInstance() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getNameComparator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getComparator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator comparator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator collator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getCollator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator nameCollator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getNameCollator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getNameMatcher() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator nameMatcher() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator nameEquality() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator names() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getStringComparator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator getDisplayComparator() {
		return nameComparator();
	}

	/** @return the name collator, as {@link #nameComparator()} */
	public static Collator displayNameComparator() {
		return nameComparator();
	}

	/**
	 * File names and .dss pathnames are compared as names are, so that the same file or record
	 * written with other capitals is found.
	 *
	 * @return a new collator
	 */
	public static Collator pathComparator() {
		return nameComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getPathComparator() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator pathMatcher() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getPathMatcher() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getFileNameComparator() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getSortComparator() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getSortOrder() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getPathMap() {
		return pathComparator();
	}

	/** @return the path collator, as {@link #pathComparator()} */
	public static Collator getGagePaths() {
		return pathComparator();
	}

	/**
	 * @param a one name or path
	 * @param b another
	 * @return true when the two name the same file, record or grid
	 */
	public static boolean isSamePath(String a, String b) {
		return a != null && b != null && pathComparator().equals(a, b);
	}

	/**
	 * Orders times, earlier first; a null time comes before every other.
	 *
	 * @return the comparator, for any times that compare among themselves
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Comparator<Object> timeComparator() {
		return (a, b) -> a == b ? 0 : a == null ? -1 : b == null ? 1 : ((Comparable) a).compareTo(b);
	}

	// ----------------------------------------------------------------------
	// Locale and numbers
	// ----------------------------------------------------------------------

	/** @return the program's locale */
	public static Locale getLocale() {
		return locale;
	}

	/** @param value the program's locale, as the settings choose it */
	public static void setLocale(Locale value) {
		locale = value == null ? Locale.getDefault() : value;
	}

	/** @return a new number format of the program's locale */
	public static NumberFormat getNumberFormat() {
		return NumberFormat.getInstance(locale);
	}

	// ----------------------------------------------------------------------
	// Directories
	// ----------------------------------------------------------------------

	/**
	 * The directory of the open project. Its data, its .dss files and the logs of its computes lie
	 * there; other directories of the project lie below it.
	 *
	 * @return the directory, or the program's directory when no project is open
	 */
	public static String projectDirectory() {
		String directory = DataStore.getInstance().projectDirectory();
		return directory == null || directory.isEmpty() ? getDefaultDirectory() : directory;
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getProjectDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String projectPath() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getBaseDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getDssDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String dssDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String dataRoot() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getProjectDataFolder() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getDataStoreDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getDataDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String runDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getRunDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String workingDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getWorkingDirectory() {
		return projectDirectory();
	}

	/** @return the project directory, as {@link #projectDirectory()} */
	public static String getFileDirectory() {
		return projectDirectory();
	}

	/**
	 * @param name a directory's name
	 * @return that directory below the project directory
	 */
	private static String projectSubdirectory(String name) {
		return new File(projectDirectory(), name).getPath();
	}

	/** @return the directory of the project's computed results, "results" below the project directory */
	public static String resultsDirectory() {
		return projectSubdirectory("results");
	}

	/** @return the directory of the project's computed results, "results" below the project directory */
	public static String getResultsDirectory() {
		return projectSubdirectory("results");
	}

	/**
	 * The directory of an open project is made when it is missing: the alternatives are listed and
	 * saved in it without a check of their own.
	 *
	 * @return the directory of the project's forecast alternatives, "forecast" below the project directory
	 */
	public static String getForecastDirectory() {
		String directory = projectSubdirectory("forecast");
		if (DataStore.getProject() != null) {
			new File(directory).mkdirs();
		}
		return directory;
	}

	/** @return the directory of the project's uncertainty analyses, "montecarlo" below the project directory */
	public static String monteCarloDirectory() {
		return projectSubdirectory("montecarlo");
	}

	/** @return the directory of the project's optimization trials, "optimizer" below the project directory */
	public static String optimizationTrialSetDirectory() {
		return projectSubdirectory("optimizer");
	}

	/** @return the directory of the project's saved basin states, "basinStates" below the project directory */
	public static String statesDirectory() {
		return projectSubdirectory("basinStates");
	}

	/** @return the directory of the project's saved basin states, "basinStates" below the project directory */
	public static String basinStateDirectory() {
		return projectSubdirectory("basinStates");
	}

	/** @return the directory of the project's backup, "backup" below the project directory */
	public static String backupDirectory() {
		return projectSubdirectory("backup");
	}

	/** @return the directory of the project's scripts, "scripts" below the project directory */
	public static String scriptsDirectory() {
		return projectSubdirectory("scripts");
	}

	/** @return the directory of the project's temporary files, "temp" below the project directory */
	public static String tempDirectory() {
		return projectSubdirectory("temp");
	}

	/** @return the directory of files exported from the project, "output" below the project directory */
	public static String outputDirectory() {
		return projectSubdirectory("output");
	}

	/** @return the directory of the project's configuration files, "config" below the project directory */
	public static String configDirectory() {
		return projectSubdirectory("config");
	}

	/** @return the directory of the project's archives, "archive" below the project directory */
	public static String archiveDirectory() {
		return projectSubdirectory("archive");
	}

	/** @return the user's home directory, where file choosers start */
	public static String getDefaultDirectory() {
		return System.getProperty("user.home");
	}

	/** @return the directory of the program's own settings files, ".hms" in the user's home */
	public static String getSettingsDirectory() {
		return Path.of(getDefaultDirectory(), ".hms").toString();
	}

	/** @return the directory last browsed in a file dialog, or the default directory */
	public static String getLastDirectory() {
		String last = DataStore.getInstance().getLastDirectory();
		return last == null || last.isEmpty() ? getDefaultDirectory() : last;
	}

	// ----------------------------------------------------------------------
	// The .dss file of the running compute
	// ----------------------------------------------------------------------

	/** @param dssFile the .dss file that the compute starting now writes to */
	public static void setActive(String dssFile) {
		activeDssFile = dssFile;
	}

	/** @param active false once the compute has ended */
	public static void setActive(boolean active) {
		if (!active) {
			activeDssFile = null;
		}
	}

	/** @param dssFile the .dss file that the compute starting now writes to, as {@link #setActive(String)} */
	public static void setActiveFile(String dssFile) {
		setActive(dssFile);
	}

	/** @param dssFile the .dss file that the compute starting now writes to, as {@link #setActive(String)} */
	public static void setCurrentDssFile(String dssFile) {
		setActive(dssFile);
	}

	/** @param dssFile the .dss file that the compute starting now writes to, as {@link #setActive(String)} */
	public static void setCurrentFile(String dssFile) {
		setActive(dssFile);
	}

	/** @param dssFile the .dss file that the compute starting now writes to, as {@link #setActive(String)} */
	public static void setPath(String dssFile) {
		setActive(dssFile);
	}

	/** @param active false once the compute has ended, as {@link #setActive(boolean)} */
	public static void setComputing(boolean active) {
		setActive(active);
	}

	/** @param active false once the compute has ended, as {@link #setActive(boolean)} */
	public static void setEnabled(boolean active) {
		setActive(active);
	}

	/** @return the .dss file that the running compute writes to, or null when none runs */
	public static String getActiveDssFile() {
		return activeDssFile;
	}

	// ----------------------------------------------------------------------
	// C parts of gage records
	// ----------------------------------------------------------------------

	/** @return C part of flow gages: "FLOW" */
	public static String flowParameter() {
		return "FLOW";
	}

	/** @return C part of incremental precipitation gages: "PRECIP-INC" */
	public static String incrementalPrecipParameter() {
		return "PRECIP-INC";
	}

	/** @return C part of cumulative precipitation gages: "PRECIP-CUM" */
	public static String cumulativePrecipParameter() {
		return "PRECIP-CUM";
	}

	/** @return C part of stage gages: "STAGE" */
	public static String stageParameter() {
		return "STAGE";
	}

	/** @return C part of storage gages: "STORAGE" */
	public static String storageParameter() {
		return "STORAGE";
	}

	/** @return C part of temperature gages: "TEMPERATURE" */
	public static String temperatureParameter() {
		return "TEMPERATURE";
	}

	/** @return C part of snow water equivalent gages: "SWE" */
	public static String snowWaterEquivalentParameter() {
		return "SWE";
	}

	/** @return C part of wind speed gages: "WINDSPEED" */
	public static String windspeedParameter() {
		return "WINDSPEED";
	}

	/** @return C part of solar radiation gages: "RADIATION" */
	public static String radiationParameter() {
		return "RADIATION";
	}

	/** @return C part of sunshine hours gages: "SUNSHINE HOURS" */
	public static String sunshineHoursParameter() {
		return "SUNSHINE HOURS";
	}

	/** @return C part of crop coefficient gages: "CROP COEFFICIENT" */
	public static String cropCoefficientParameter() {
		return "CROP COEFFICIENT";
	}

	/** @return C part of concentration gages: "CONCENTRATION" */
	public static String concentrationParameter() {
		return "CONCENTRATION";
	}

	/** @return C part of sediment load gages: "LOAD" */
	public static String sedimentLoadParameter() {
		return "LOAD";
	}

	/** @return C part of air pressure gages: "PRESSURE" */
	public static String airPressureParameter() {
		return "PRESSURE";
	}

	/** @return C part of humidity gages: "HUMIDITY" */
	public static String humidityParameter() {
		return "HUMIDITY";
	}

	/** @return C part of altitude gages: "ALTITUDE" */
	public static String altitudeParameter() {
		return "ALTITUDE";
	}

	/** @return C part of percent gages: "PERCENT" */
	public static String percentParameter() {
		return "PERCENT";
	}

	/** @return C part of evapotranspiration gages: "ET" */
	public static String evapotranspirationParameter() {
		return "ET";
	}

	/** @return C part of flow records, as {@link #flowParameter()} */
	public static String getFlowParameter() {
		return flowParameter();
	}

	/** @return C part of stage records, as {@link #stageParameter()} */
	public static String getStageParameter() {
		return stageParameter();
	}

	/** @return C part of incremental precipitation, as {@link #incrementalPrecipParameter()} */
	public static String getIncrementalPrecipParameter() {
		return incrementalPrecipParameter();
	}

	/** @return C part of cumulative precipitation, as {@link #cumulativePrecipParameter()} */
	public static String getCumulativePrecipParameter() {
		return cumulativePrecipParameter();
	}

	// ----------------------------------------------------------------------
	// C parts of computed results
	// ----------------------------------------------------------------------

	/** @return C part of a computed flow: "FLOW" */
	public static String flowParam1() {
		return "FLOW";
	}

	/** @return C part of a computed flow: "FLOW-OBSERVED" */
	public static String flowParam2() {
		return "FLOW-OBSERVED";
	}

	/** @return C part of a computed flow: "FLOW-COMBINE" */
	public static String flowParam3() {
		return "FLOW-COMBINE";
	}

	/** @return C part of a computed flow: "FLOW-BASE" */
	public static String flowParam4() {
		return "FLOW-BASE";
	}

	/** @return C part of a computed flow: "FLOW-DIRECT" */
	public static String flowParam5() {
		return "FLOW-DIRECT";
	}

	/** @return C part of a computed flow: "FLOW-LOSS" */
	public static String flowParam6() {
		return "FLOW-LOSS";
	}

	/** @return C part of a computed flow: "FLOW-DIVERSION" */
	public static String flowParam7() {
		return "FLOW-DIVERSION";
	}

	/** @return C part of a computed flow: "FLOW-RESIDUAL" */
	public static String flowParam8() {
		return "FLOW-RESIDUAL";
	}

	/** @return C part of a computed flow: "FLOW-UNREGULATED" */
	public static String flowParam9() {
		return "FLOW-UNREGULATED";
	}

	/** @return C part of a computed flow: "FLOW-LOCAL" */
	public static String flowParam10() {
		return "FLOW-LOCAL";
	}

	/** @return C part of a computed flow: "FLOW-CUMULATIVE" */
	public static String flowParam11() {
		return "FLOW-CUMULATIVE";
	}

	/** @return C part of a computed flow: "FLOW-OBSERVED-CUMULATIVE" */
	public static String flowParam12() {
		return "FLOW-OBSERVED-CUMULATIVE";
	}

	/** @return C part of a computed flow: "FLOW-AUXILIARY" */
	public static String flowParam13() {
		return "FLOW-AUXILIARY";
	}

	/** @return C part of a computed flow: "FLOW-SIMULATED" */
	public static String flowParam14() {
		return "FLOW-SIMULATED";
	}

	/** @return C part of a computed volume: "VOLUME" */
	public static String volumeParam1() {
		return "VOLUME";
	}

	/** @return C part of an observed volume: "VOLUME-OBSERVED" */
	public static String volumeParam2() {
		return "VOLUME-OBSERVED";
	}

	/** @return C part of reservoir evaporation, also written with the suffixes "-1" to "-3": "FLOW-EVAPORATION" */
	public static String resEvapBaseParam() {
		return "FLOW-EVAPORATION";
	}

	/** @return C part of flow velocity: "VELOCITY" */
	public static String flowVelocityParam() {
		return "VELOCITY";
	}

	/** @return C part of an evapotranspiration: "ET-POTENTIAL" */
	public static String evapParam1() {
		return "ET-POTENTIAL";
	}

	/** @return C part of an evapotranspiration: "ET-ACTUAL" */
	public static String evapParam2() {
		return "ET-ACTUAL";
	}

	/** @return C part of an evapotranspiration: "ET-CANOPY" */
	public static String evapParam3() {
		return "ET-CANOPY";
	}

	/** @return C part of an evapotranspiration: "ET-SOIL" */
	public static String evapParam4() {
		return "ET-SOIL";
	}

	/** @return C part of soil percolation: "PERC-SOIL" */
	public static String smaPercParam1() {
		return "PERC-SOIL";
	}

	/** @return C part of groundwater percolation, written with the layer suffix "-1" or "-2": "PERC-GW" */
	public static String smaPercParam2() {
		return "PERC-GW";
	}

	/** @return C part of groundwater outflow, written with the layer suffix "-1" or "-2": "FLOW-GW" */
	public static String smaOutflowParam() {
		return "FLOW-GW";
	}

	/** @return C part of groundwater storage, written with the layer suffix "-1" or "-2": "STORAGE-GW" */
	public static String smaStoreParam1() {
		return "STORAGE-GW";
	}

	/** @return C part of a layer's storage: "STORAGE-SOIL" */
	public static String smaStoreParam2() {
		return "STORAGE-SOIL";
	}

	/** @return C part of a layer's storage: "STORAGE-CANOPY" */
	public static String smaStoreParam3() {
		return "STORAGE-CANOPY";
	}

	/** @return C part of a layer's storage: "STORAGE-SURFACE" */
	public static String smaStoreParam4() {
		return "STORAGE-SURFACE";
	}

	/** @return C part of a layer's percolation: "INFILTRATION" */
	public static String smaPercParam3() {
		return "INFILTRATION";
	}

	/** @return C part of a layer's percolation: "PERC-TENSION" */
	public static String smaPercParam4() {
		return "PERC-TENSION";
	}

	/** @return C part of a layer's percolation: "PERC-UPPER" */
	public static String smaPercParam5() {
		return "PERC-UPPER";
	}

	/** @return C part of a computed precipitation: "PRECIP-INC" */
	public static String precipParam1() {
		return "PRECIP-INC";
	}

	/** @return C part of a computed precipitation: "PRECIP-CUM" */
	public static String precipParam2() {
		return "PRECIP-CUM";
	}

	/** @return C part of a computed precipitation: "PRECIP-EXCESS" */
	public static String precipParam3() {
		return "PRECIP-EXCESS";
	}

	/** @return C part of a computed precipitation: "PRECIP-LOSS" */
	public static String precipParam4() {
		return "PRECIP-LOSS";
	}

	/** @return C part of a computed precipitation: "PRECIP-RAIN" */
	public static String precipParam5() {
		return "PRECIP-RAIN";
	}

	/** @return C part of a computed precipitation: "PRECIP-SNOW" */
	public static String precipParam6() {
		return "PRECIP-SNOW";
	}

	/** @return C part of a computed precipitation: "PRECIP-THROUGHFALL" */
	public static String precipParam7() {
		return "PRECIP-THROUGHFALL";
	}

	/** @return C part of a computed precipitation: "PRECIP-STORM" */
	public static String precipParam8() {
		return "PRECIP-STORM";
	}

	/** @return C part of a computed precipitation: "PRECIP-LWASS" */
	public static String precipParam9() {
		return "PRECIP-LWASS";
	}

	/** @return C part of a reservoir elevation: "ELEVATION" */
	public static String resElevParam1() {
		return "ELEVATION";
	}

	/** @return C part of a reservoir elevation: "ELEVATION-OBSERVED" */
	public static String resElevParam2() {
		return "ELEVATION-OBSERVED";
	}

	/** @return C part of a reservoir elevation: "ELEVATION-TARGET" */
	public static String resElevParam3() {
		return "ELEVATION-TARGET";
	}

	/** @return C part of a reservoir's surface area: "AREA" */
	public static String resAreaParam() {
		return "AREA";
	}

	/** @return C part of a computed stage: "STAGE" */
	public static String stageParam1() {
		return "STAGE";
	}

	/** @return C part of a computed stage: "STAGE-OBSERVED" */
	public static String stageParam2() {
		return "STAGE-OBSERVED";
	}

	/** @return C part of a computed stage: "STAGE-TAILWATER" */
	public static String stageParam3() {
		return "STAGE-TAILWATER";
	}

	/** @return C part of a computed stage: "STAGE-CHANNEL" */
	public static String stageParam4() {
		return "STAGE-CHANNEL";
	}

	/** @return C part of a computed stage: "STAGE-HEADWATER" */
	public static String stageParam5() {
		return "STAGE-HEADWATER";
	}

	/** @return C part of a computed stage: "STAGE-POOL" */
	public static String stageParam6() {
		return "STAGE-POOL";
	}

	/** @return C part of a computed stage: "STAGE-OUTLET" */
	public static String stageParam7() {
		return "STAGE-OUTLET";
	}

	/** @return C part of a computed stage: "STAGE-SPILLWAY" */
	public static String stageParam8() {
		return "STAGE-SPILLWAY";
	}

	/** @return C part of a reservoir storage: "STORAGE" */
	public static String resStorageParam1() {
		return "STORAGE";
	}

	/** @return C part of a reservoir storage: "STORAGE-OBSERVED" */
	public static String resStorageParam2() {
		return "STORAGE-OBSERVED";
	}

	/** @return C part of a reservoir storage: "STORAGE-TARGET" */
	public static String resStorageParam3() {
		return "STORAGE-TARGET";
	}

	/** @return C part of a snow depth: "DEPTH-SNOW" */
	public static String snowDepthParam1() {
		return "DEPTH-SNOW";
	}

	/** @return C part of a snow depth: "DEPTH-SNOW-NEW" */
	public static String snowDepthParam2() {
		return "DEPTH-SNOW-NEW";
	}

	/** @return C part of a snow depth: "DEPTH-SNOW-MELT" */
	public static String snowDepthParam3() {
		return "DEPTH-SNOW-MELT";
	}

	/** @return C part of a snow depth: "DEPTH-SNOW-OBSERVED" */
	public static String snowDepthParam4() {
		return "DEPTH-SNOW-OBSERVED";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-AIR" */
	public static String temperatureParam1() {
		return "TEMPERATURE-AIR";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-SNOW" */
	public static String temperatureParam2() {
		return "TEMPERATURE-SNOW";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-DEW POINT" */
	public static String temperatureParam3() {
		return "TEMPERATURE-DEW POINT";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-MAXIMUM" */
	public static String temperatureParam4() {
		return "TEMPERATURE-MAXIMUM";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-MINIMUM" */
	public static String temperatureParam5() {
		return "TEMPERATURE-MINIMUM";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-AVERAGE" */
	public static String temperatureParam6() {
		return "TEMPERATURE-AVERAGE";
	}

	/** @return C part of a computed temperature: "TEMPERATURE-SOIL" */
	public static String temperatureParam7() {
		return "TEMPERATURE-SOIL";
	}

	/** @return C part of degree days: "DEGREE-DAY" */
	public static String degDayParam() {
		return "DEGREE-DAY";
	}

	/** @return C part of a snow water equivalent: "SWE" */
	public static String sweParam1() {
		return "SWE";
	}

	/** @return C part of a snow water equivalent: "SWE-OBSERVED" */
	public static String sweParam2() {
		return "SWE-OBSERVED";
	}

	/** @return C part of a snow water equivalent: "SWE-RESIDUAL" */
	public static String sweParam3() {
		return "SWE-RESIDUAL";
	}

	/** @return C part of the snowpack energy: "ENERGY" */
	public static String energyParam() {
		return "ENERGY";
	}

	/** @return C part of an albedo: "ALBEDO" */
	public static String snowAlbedoParam1() {
		return "ALBEDO";
	}

	/** @return C part of an albedo: "ALBEDO-GROUND" */
	public static String snowAlbedoParam2() {
		return "ALBEDO-GROUND";
	}

	/** @return C part of the snowpack's liquid saturation: "SATURATION-SNOW" */
	public static String snowSatParam() {
		return "SATURATION-SNOW";
	}

	/** @return C part of the solar shading coefficient: "SHADING" */
	public static String solarShadingParam() {
		return "SHADING";
	}

	/** @return C part of a radiation: "RADIATION-SHORT" */
	public static String radiationParam1() {
		return "RADIATION-SHORT";
	}

	/** @return C part of a radiation: "RADIATION-LONG" */
	public static String radiationParam2() {
		return "RADIATION-LONG";
	}

	/** @return C part of a radiation: "RADIATION-NET" */
	public static String radiationParam3() {
		return "RADIATION-NET";
	}

	/** @return C part of a moisture deficit: "MOISTURE DEFICIT" */
	public static String moistDefParam1() {
		return "MOISTURE DEFICIT";
	}

	/** @return C part of a moisture deficit: "MOISTURE DEFICIT-SOIL" */
	public static String moistDefParam2() {
		return "MOISTURE DEFICIT-SOIL";
	}

	/** @return C part of the fraction of a reservoir excluded from evaporation: "FRACTION-EXCLUDED" */
	public static String fractionExcludeParam1() {
		return "FRACTION-EXCLUDED";
	}

	/** @return C part of the fraction of a reservoir excluded from evaporation: "FRACTION-EXCLUDED-SURFACE" */
	public static String fractionExcludeParam2() {
		return "FRACTION-EXCLUDED-SURFACE";
	}

	/** @return C part of a fraction: "FRACTION" */
	public static String fractionParam() {
		return "FRACTION";
	}

	/** @return start of the C parts of sediment loads by grain class: "LOAD-SEDIMENT" */
	public static String sedLoadParam1() {
		return "LOAD-SEDIMENT";
	}

	/** @return C part of a sediment load: "LOAD" */
	public static String sedLoadParam2() {
		return "LOAD";
	}

	/** @return C part of an observed sediment load: "LOAD-OBSERVED" */
	public static String sedLoadParam3() {
		return "LOAD-OBSERVED";
	}

	/** @return start of the C parts of a sediment load: "LOAD-CLAY" */
	public static String sedLoadParam4() {
		return "LOAD-CLAY";
	}

	/** @return start of the C parts of a sediment load: "LOAD-SILT" */
	public static String sedLoadParam5() {
		return "LOAD-SILT";
	}

	/** @return start of the C parts of a sediment load: "LOAD-SAND" */
	public static String sedLoadParam6() {
		return "LOAD-SAND";
	}

	/** @return start of the C parts of a sediment load: "LOAD-GRAVEL" */
	public static String sedLoadParam7() {
		return "LOAD-GRAVEL";
	}

	/** @return start of the C parts of a sediment load: "LOAD-DEPOSITED" */
	public static String sedLoadParam8() {
		return "LOAD-DEPOSITED";
	}

	/** @return start of the C parts of a sediment load: "LOAD-ERODED" */
	public static String sedLoadParam9() {
		return "LOAD-ERODED";
	}

	/** @return start of the C parts of a sediment load: "LOAD-IN" */
	public static String sedLoadParam10() {
		return "LOAD-IN";
	}

	/** @return start of the C parts of a sediment load: "LOAD-OUT" */
	public static String sedLoadParam11() {
		return "LOAD-OUT";
	}

	/** @return start of the C parts of a sediment load: "LOAD-TRAPPED" */
	public static String sedLoadParam12() {
		return "LOAD-TRAPPED";
	}

	/** @return start of the C parts of a sediment load: "LOAD-PASSED" */
	public static String sedLoadParam13() {
		return "LOAD-PASSED";
	}

	/** @return start of the C parts of sediment concentrations: "CONC-SEDIMENT" */
	public static String sedConcParam() {
		return "CONC-SEDIMENT";
	}

	/** @return start of the C parts of a sediment volume: "VOLUME-SEDIMENT" */
	public static String sedVolParam1() {
		return "VOLUME-SEDIMENT";
	}

	/** @return start of the C parts of a sediment volume: "VOLUME-DEPOSITED" */
	public static String sedVolParam2() {
		return "VOLUME-DEPOSITED";
	}

	/** @return start of the C parts of a sediment volume: "VOLUME-ERODED" */
	public static String sedVolParam3() {
		return "VOLUME-ERODED";
	}

	/** @return start of the C parts of a bulk flow: "FLOW-BULK" */
	public static String bulkFlowParam1() {
		return "FLOW-BULK";
	}

	/** @return start of the C parts of a bulk flow: "FLOW-BULK-IN" */
	public static String bulkFlowParam2() {
		return "FLOW-BULK-IN";
	}

	/** @return start of the C parts of a bulk flow: "FLOW-BULK-OUT" */
	public static String bulkFlowParam3() {
		return "FLOW-BULK-OUT";
	}

	/** @return C part of the concentration of water quality constituent 1: "CONC-WQ-1" */
	public static String wqConcParam1() {
		return "CONC-WQ-1";
	}

	/** @return C part of the concentration of water quality constituent 2: "CONC-WQ-2" */
	public static String wqConcParam2() {
		return "CONC-WQ-2";
	}

	/** @return C part of the concentration of water quality constituent 3: "CONC-WQ-3" */
	public static String wqConcParam3() {
		return "CONC-WQ-3";
	}

	/** @return C part of the concentration of water quality constituent 4: "CONC-WQ-4" */
	public static String wqConcParam4() {
		return "CONC-WQ-4";
	}

	/** @return C part of the concentration of water quality constituent 5: "CONC-WQ-5" */
	public static String wqConcParam5() {
		return "CONC-WQ-5";
	}

	/** @return C part of the concentration of water quality constituent 6: "CONC-WQ-6" */
	public static String wqConcParam6() {
		return "CONC-WQ-6";
	}

	/** @return C part of the concentration of water quality constituent 7: "CONC-WQ-7" */
	public static String wqConcParam7() {
		return "CONC-WQ-7";
	}

	/** @return C part of the concentration of water quality constituent 8: "CONC-WQ-8" */
	public static String wqConcParam8() {
		return "CONC-WQ-8";
	}

	/** @return C part of the concentration of water quality constituent 9: "CONC-WQ-9" */
	public static String wqConcParam9() {
		return "CONC-WQ-9";
	}

	/** @return C part of the concentration of water quality constituent 10: "CONC-WQ-10" */
	public static String wqConcParam10() {
		return "CONC-WQ-10";
	}

	/** @return C part of the concentration of water quality constituent 11: "CONC-WQ-11" */
	public static String wqConcParam11() {
		return "CONC-WQ-11";
	}

	/** @return C part of the concentration of water quality constituent 12: "CONC-WQ-12" */
	public static String wqConcParam12() {
		return "CONC-WQ-12";
	}

	/** @return C part of the concentration of water quality constituent 13: "CONC-WQ-13" */
	public static String wqConcParam13() {
		return "CONC-WQ-13";
	}

	/** @return C part of the concentration of water quality constituent 14: "CONC-WQ-14" */
	public static String wqConcParam14() {
		return "CONC-WQ-14";
	}

	/** @return C part of the concentration of water quality constituent 15: "CONC-WQ-15" */
	public static String wqConcParam15() {
		return "CONC-WQ-15";
	}

	/** @return C part of the concentration of water quality constituent 16: "CONC-WQ-16" */
	public static String wqConcParam16() {
		return "CONC-WQ-16";
	}

	/** @return C part of the concentration of water quality constituent 17: "CONC-WQ-17" */
	public static String wqConcParam17() {
		return "CONC-WQ-17";
	}

	/** @return C part of the concentration of water quality constituent 18: "CONC-WQ-18" */
	public static String wqConcParam18() {
		return "CONC-WQ-18";
	}

	/** @return C part of the concentration of water quality constituent 19: "CONC-WQ-19" */
	public static String wqConcParam19() {
		return "CONC-WQ-19";
	}

	/** @return C part of the concentration of water quality constituent 20: "CONC-WQ-20" */
	public static String wqConcParam20() {
		return "CONC-WQ-20";
	}

	/** @return C part of the concentration of water quality constituent 21: "CONC-WQ-21" */
	public static String wqConcParam21() {
		return "CONC-WQ-21";
	}

	/** @return C part of the concentration of water quality constituent 22: "CONC-WQ-22" */
	public static String wqConcParam22() {
		return "CONC-WQ-22";
	}

	/** @return C part of the concentration of water quality constituent 23: "CONC-WQ-23" */
	public static String wqConcParam23() {
		return "CONC-WQ-23";
	}

	/** @return C part of the concentration of water quality constituent 24: "CONC-WQ-24" */
	public static String wqConcParam24() {
		return "CONC-WQ-24";
	}

	/** @return C part of the concentration of water quality constituent 25: "CONC-WQ-25" */
	public static String wqConcParam25() {
		return "CONC-WQ-25";
	}

	/** @return C part of the concentration of water quality constituent 26: "CONC-WQ-26" */
	public static String wqConcParam26() {
		return "CONC-WQ-26";
	}

	/** @return C part of the concentration of water quality constituent 27: "CONC-WQ-27" */
	public static String wqConcParam27() {
		return "CONC-WQ-27";
	}

	/** @return C part of the concentration of water quality constituent 28: "CONC-WQ-28" */
	public static String wqConcParam28() {
		return "CONC-WQ-28";
	}

	/** @return C part of the concentration of water quality constituent 29: "CONC-WQ-29" */
	public static String wqConcParam29() {
		return "CONC-WQ-29";
	}

	/** @return C part of the concentration of water quality constituent 30: "CONC-WQ-30" */
	public static String wqConcParam30() {
		return "CONC-WQ-30";
	}

	/** @return C part of the concentration of water quality constituent 31: "CONC-WQ-31" */
	public static String wqConcParam31() {
		return "CONC-WQ-31";
	}

	/** @return C part of the concentration of water quality constituent 32: "CONC-WQ-32" */
	public static String wqConcParam32() {
		return "CONC-WQ-32";
	}

	/** @return C part of the concentration of water quality constituent 33: "CONC-WQ-33" */
	public static String wqConcParam33() {
		return "CONC-WQ-33";
	}

	/** @return C part of the concentration of water quality constituent 34: "CONC-WQ-34" */
	public static String wqConcParam34() {
		return "CONC-WQ-34";
	}

	/** @return C part of the concentration of water quality constituent 35: "CONC-WQ-35" */
	public static String wqConcParam35() {
		return "CONC-WQ-35";
	}

	/** @return C part of the concentration of water quality constituent 36: "CONC-WQ-36" */
	public static String wqConcParam36() {
		return "CONC-WQ-36";
	}

	// ----------------------------------------------------------------------
	// C parts that models write their series under
	// ----------------------------------------------------------------------

	/** @return C part of channel loss, as {@link #flowParam6()} */
	public static String channelLossPart() {
		return flowParam6();
	}

	/** @return C part of the channel stage, as {@link #stageParam4()} */
	public static String channelStagePart() {
		return stageParam4();
	}

	/** @return C part of the tailwater stage, as {@link #stageParam3()} */
	public static String tailwaterStagePart() {
		return stageParam3();
	}

	/** @return C part of diverted flow, as {@link #flowParam7()} */
	public static String divertedFlowName() {
		return flowParam7();
	}

	/** @return C part of baseflow, as {@link #flowParam4()} */
	public static String getFlowCPart() {
		return flowParam4();
	}

	/** @return C part of sediment concentration, as {@link #sedConcParam()} */
	public static String sedimentConcentrationPart() {
		return sedConcParam();
	}

	/** @return C part of sediment load, as {@link #sedLoadParam2()} */
	public static String loadPart() {
		return sedLoadParam2();
	}

	/** @return C part of sediment volume, as {@link #sedVolParam1()} */
	public static String sedimentPart() {
		return sedVolParam1();
	}

	/** @return C part of shortwave radiation, as {@link #radiationParam1()} */
	public static String shortwavePart() {
		return radiationParam1();
	}

	/** @return start of the C part of unadjusted shortwave radiation, as {@link #radiationParam1()} */
	public static String getRawSuffix() {
		return radiationParam1();
	}

	/** @return C part of humidity, as {@link #humidityParameter()} */
	public static String getHumidityPart() {
		return humidityParameter();
	}

	/** @return C part of humidity, as {@link #humidityParameter()} */
	public static String defaultPath() {
		return humidityParameter();
	}

	/** @return C part of wind speed, as {@link #windspeedParameter()} */
	public static String windSpeedPart() {
		return windspeedParameter();
	}

	/** @return C part of air pressure, as {@link #airPressureParameter()} */
	public static String getDefaultPart() {
		return airPressureParameter();
	}

	/** @return C part of potential evapotranspiration, as {@link #evapParam1()} */
	public static String getParameterPart() {
		return evapParam1();
	}

	/** @return C part of a constituent concentration: "CONC" */
	public static String concentrationPart() {
		return "CONC";
	}

	/** @return C part of the daily maximum shortwave radiation: "RADIATION-SHORT-MAXIMUM" */
	public static String dailyMaxShortwavePart() {
		return "RADIATION-SHORT-MAXIMUM";
	}

	/** @return C part of diverted sediment: "LOAD-DIVERSION" */
	public static String divertedSedimentName() {
		return "LOAD-DIVERSION";
	}

	/** @return C part of unregulated diverted flow: "FLOW-DIVERSION-UNREGULATED" */
	public static String unregulatedDivertedFlowName() {
		return "FLOW-DIVERSION-UNREGULATED";
	}

	/** @return the D part of a series whose time window sets its blocks: empty */
	public static String getDefaultPath() {
		return "";
	}

	// ----------------------------------------------------------------------
	// Paired data records
	// ----------------------------------------------------------------------

	/**
	 * The C part of a paired data record, from its type: "STAGE_FLOW_TABLE" gives "STAGE-FLOW".
	 *
	 * @param type the record's type
	 * @return the C part
	 */
	static String pairedDataParameter(DataType type) {
		return type.name().replaceFirst("_(TABLE|PATTERN)$", "").replace('_', '-');
	}
}
