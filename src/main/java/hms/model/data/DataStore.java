package hms.model.data;

import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin2;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.GridModelStore;
import hms.model.project.ProjectOptions;

import java.util.List;

/**
 * The program's access to the data of the open project: its gages, grids and paired data, the
 * project itself and the program settings. One instance stands for the open project; the static
 * members reach it from anywhere.
 *
 * <p>The data managers start empty and are replaced when a project's data is read; {@link #clear()}
 * empties them again when the project closes.
 */
public final class DataStore {

	private static final DataStore INSTANCE = new DataStore();

	/** The open project, or null. */
	private static Project project;

	/** The program settings, as last applied. */
	private static ProgramSettings settings = new ProgramSettings();

	private static GageManager gageManager = GageManager.create();
	private static GridModelStore gridStore = GridModelStore.create();
	private static DataManager pairedDataManager = DataManager.create();

	/** Directory of the open project, set before the project itself while it is opened. */
	private String projectDirectory = "";

	/** The directory last browsed in a file dialog. */
	private String lastDirectory = "";

	private static boolean initialized;

	private DataStore() {
	}

	// ----------------------------------------------------------------------
	// The instance
	// ----------------------------------------------------------------------

	/** @return the data store */
	public static DataStore getInstance() {
		return INSTANCE;
	}

	/** @return the data store */
	public static DataStore instance() {
		return INSTANCE;
	}

	/** @return the data store */
	public static DataStore get() {
		return INSTANCE;
	}

	/** @return the data store */
	public static DataStore current() {
		return INSTANCE;
	}

	/**
	 * Makes the store ready for use outside an open project, as views that only show data do.
	 */
	public static void initialize() {
		initialized = true;
	}

	/** @return true once the store was initialized or a project was opened */
	public static boolean isInitialized() {
		return initialized || project != null;
	}

	/**
	 * Empties the data managers, as a project's data is dropped.
	 */
	public static void clear() {
		gageManager = GageManager.create();
		gridStore = GridModelStore.create();
		pairedDataManager = DataManager.create();
	}

	// ----------------------------------------------------------------------
	// The project
	// ----------------------------------------------------------------------

	/**
	 * Makes a project the open one.
	 *
	 * @param value the project, or null when none is open
	 */
	public static void setProject(Project value) {
		project = value;
		if (value != null) {
			INSTANCE.projectDirectory = value.projectDirectory();
		}
	}

	/** @return the open project, or null */
	public static Project getProject() {
		return project;
	}

	/** @return the open project, or null */
	public static Project currentProject() {
		return project;
	}

	/** @return the open project, or null */
	public static Project getCurrentProject() {
		return project;
	}

	/** @return the open project, or null */
	public static Project getActiveProject() {
		return project;
	}

	/** @return the open project, or null */
	public static Project getCurrent() {
		return project;
	}

	/** @return true while a project is open */
	public static boolean isLoaded() {
		return project != null;
	}

	/** @return the options of the open project */
	public static ProjectOptions getOptions() {
		return project.getOptions();
	}

	/**
	 * @param name a basin model's name
	 * @return the basin model of the open project
	 */
	public Basin2 getBasinProxy(String name) {
		return project.getBasinProxy(name);
	}

	/** @return the directory of the open project */
	public String projectDirectory() {
		return projectDirectory;
	}

	/** @param directory the directory of the project being opened */
	public void setProjectDirectory(String directory) {
		projectDirectory = directory;
	}

	// ----------------------------------------------------------------------
	// Settings
	// ----------------------------------------------------------------------

	/**
	 * Takes the program settings, as they are read at start.
	 *
	 * @param value the settings
	 */
	public static void applySettings(ProgramSettings value) {
		settings = value;
	}

	/** @return the program settings */
	public static ProgramSettings getSettings() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings settings() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings getPreferences() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings preferences() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings getProgramSettings() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings getDisplaySettings() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings getAppearance() {
		return settings;
	}

	/** @return the program settings */
	public static ProgramSettings getPrecisionSettings() {
		return settings;
	}

	/** @return the directory last browsed in a file dialog */
	public String getLastDirectory() {
		return lastDirectory;
	}

	/** @param directory the directory last browsed in a file dialog */
	public void setLastDirectory(String directory) {
		lastDirectory = directory;
	}

	/** @return the unit system of the open project's options */
	public int getUnitSystem() {
		return getOptions().getUnitSystem();
	}

	/** @return true when the program runs with the debug property set */
	public static boolean isDebug() {
		return Boolean.getBoolean("hms.debug");
	}

	/** @return true when the program runs with the debug property set */
	public static boolean isDebugEnabled() {
		return isDebug();
	}

	/** @return true when the program runs with the diagnostics property set */
	public static boolean isDiagnostics() {
		return Boolean.getBoolean("hms.diagnostics");
	}

	/** @return true when the program runs with the timing property set */
	public static boolean isTimingEnabled() {
		return Boolean.getBoolean("hms.timing");
	}

	// ----------------------------------------------------------------------
	// Gages
	// ----------------------------------------------------------------------

	/** @return the gages of the open project */
	public static GageManager getGageManager() {
		return gageManager;
	}

	/** @return the gages of the open project */
	public static GageManager getGageStore() {
		return gageManager;
	}

	/** @return the gages of the open project */
	public static GageManager gageStore() {
		return gageManager;
	}

	/**
	 * Sets the gages of the open project, as they are read from its gage file.
	 *
	 * @param manager the gages
	 */
	public static void setGageManager(GageManager manager) {
		gageManager = manager;
	}

	/**
	 * @param name a gage's name
	 * @param type its type
	 * @return the gage, or null
	 */
	public SeriesRecord findRecord(String name, GageType type) {
		return gageManager.findGage(name, type);
	}

	// ----------------------------------------------------------------------
	// Grids
	// ----------------------------------------------------------------------

	/** @return the grids of the open project */
	public static GridModelStore getGridStore() {
		return gridStore;
	}

	/** @return the grids of the open project */
	public static GridModelStore getGridManager() {
		return gridStore;
	}

	/** @return the grids of the open project */
	public static GridModelStore gridStore() {
		return gridStore;
	}

	/**
	 * Sets the grids of the open project, as they are read from its grid file.
	 *
	 * @param store the grids
	 */
	public static void setGridStore(GridModelStore store) {
		gridStore = store;
	}

	/**
	 * @param name a grid's name
	 * @param type its type
	 * @return the grid, or null
	 */
	public DataReference getReference(String name, DataType type) {
		return gridStore.getGrid(name, type);
	}

	/**
	 * @param name a grid's name
	 * @param type its type
	 * @return the grid's data, or null
	 */
	public GridData2 getGridData(String name, DataType type) {
		return gridStore.getGridData(name, type);
	}

	// ----------------------------------------------------------------------
	// Paired data
	// ----------------------------------------------------------------------

	/** @return the paired data of the open project */
	public static DataManager getPairedDataStore() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static DataManager pairedDataStore() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static DataManager getDataManager() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static DataManager pairedData() {
		return pairedDataManager;
	}

	/**
	 * Sets the paired data of the open project, as they are read from its paired data file.
	 *
	 * @param manager the paired data
	 */
	public static void setPairedDataManager(DataManager manager) {
		pairedDataManager = manager;
	}

	/**
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static DataRecord find(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static DataRecord findTable(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static DataRecord getPairedData(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param type a table type
	 * @return the tables of that type, by name
	 */
	public List<DataRecord> getTables(DataType type) {
		return pairedDataManager.getRecords(type);
	}

	/**
	 * @param type a table type
	 * @return the tables of that type, by name
	 */
	public List<DataRecord> getDataOfType(DataType type) {
		return pairedDataManager.getRecords(type);
	}
}
