package hms.model.data;

import hms.geo.Terrain;
import hms.geo.TerrainSource;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.met.MetFile;
import hms.model.optimization.OptimizationManager;
import hms.model.project.ComputeSpecification;
import hms.model.project.ControlInfo;
import hms.model.project.SnapshotAlbum;
import hms.model.project.AbstractComputeRun;
import hms.model.project.TimingControl;
import hms.util.LuminanceMode;
import hms.model.data.gage.GageLoader;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.SeriesSource;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid.GridModelStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ProjectOptions;
import hms.results.DataStatusManager;
import hms.results.DepthAreaManager;
import hms.results.ElementDataAccess;
import hms.results.ElementStatusManager;
import hms.results.EnsembleAnalysisManager;
import hms.results.ForecastResultsManager;
import hms.results.OptimizationResultsFile;
import hms.results.ProjectEventSource;
import hms.results.ResultData;
import hms.results.ResultsManager;
import hms.results.RunStatusManager;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The program's access to the data of the open project: its gages, grids and paired data, the
 * project itself and the program settings. One instance stands for the open project; the static
 * members reach it from anywhere.
 *
 * <p>The data managers start empty; the gages, grids and paired data are read again from the
 * files of each project that opens, and emptied when it closes.
 */
public final class DataStore {

	private static final DataStore INSTANCE = new DataStore();

	/** The open project, or null. */
	private static Project project;

	/** The program settings, as last applied. */
	private static ProgramSettings settings = new ProgramSettings();

	private static GageManager gageManager = GageManager.create();
	private static GridModelStore gridStore = GridModelStore.create();
	private static PairedDataStore pairedDataManager = PairedDataStore.create();

	/** Directory of the open project, set before the project itself while it is opened. */
	private String projectDirectory = "";

	/** The directory last browsed in a file dialog. */
	private String lastDirectory = "";

	private static boolean initialized;

	/** The data variants of the open project, read when first asked for. */
	private static DataVariantManager variantManager;

	/** The compute specification chosen for computing, or null. */
	private static ComputeSpecification computeSpecification;

	/** The data variant that the running forecast reads, or empty. */
	private static String activeVariant = "";

	/** The views that follow the selections. */
	private static final List<DataChangeListener> selectionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The models that follow the compute specification chosen and its data. */
	private static final List<DataListener> dataListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The models that follow the compute specification chosen. */
	private static final List<ChangeListenerBase> specificationListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** What each basin model's gridded subbasins are discretized by, by basin and subbasin. */
	private static final Map<String, Map<String, String>> fileMaps = new ConcurrentHashMap<>();

	/** The results managers, terrain data and soil units of the open project, by class. */
	private static final Map<Class<?>, Object> projectStores = new HashMap<>();

	/** The basin model selected, or null. */
	private static BasinProxy selectedBasin;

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
	 * Drops the data read for the gages, so that it is read afresh, as after a model file was
	 * rewritten. The gages, grids and paired data of the open project stay.
	 */
	public static void clear() {
		GageManager.refreshState();
	}

	/**
	 * Replaces what the open project reads from its files: the gages, grids and paired data, from
	 * its gage, grid and paired data files, and the data variants, read when next asked for.
	 *
	 * @param next the project that opens, or null
	 */
	private static void resetManagers(Project next) {
		String gageFile = next == null ? null : new File(next.projectDirectory(), next.name() + ".gage").getPath();
		GageManager gages = gageFile != null && new File(gageFile).isFile()
				? GageLoader.create(gageFile).withProject(next).withSource(gageFile).build() : null;
		gageManager = gages != null ? gages : GageManager.create();
		String base = next == null ? null : new File(next.projectDirectory(), next.name()).getPath();
		gridStore = base == null ? GridModelStore.create() : GridModelStore.readModel(base + ".grid", next.projectDirectory());
		pairedDataManager = base == null ? PairedDataStore.create() : PairedDataStore.readFile(base + ".pdata", next.projectDirectory());
		variantManager = null;
		computeSpecification = null;
		activeVariant = "";
		fileMaps.clear();
		selectedBasin = null;
		disposeProjectStores();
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
		Project previous = project;
		project = value;
		if (value != previous) {
			resetManagers(value);
		}
		if (value != null) {
			INSTANCE.projectDirectory = value.projectDirectory();
			INSTANCE.update();
		}
	}

	/**
	 * Points the paired data at the project's .dss file, as the project's directory is set or
	 * changed.
	 */
	public void update() {
		if (project != null) {
			pairedDataManager.setDssFileName(project.getProjectDSSFileName());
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

	/**
	 * @return the options of the open project; the defaults when none is open, as when a model
	 *         file is read on its own
	 */
	public static ProjectOptions getOptions() {
		return project == null ? new ProjectOptions() : project.getOptions();
	}

	/**
	 * @param name a basin model's name
	 * @return the basin model of the open project
	 */
	public BasinProxy getBasinProxy(String name) {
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

	/**
	 * The settings that a run's spatial results are drawn with; every run is drawn with the
	 * program settings.
	 *
	 * @param run the run
	 * @return the program settings
	 */
	public ProgramSettings getRunSettings(AbstractComputeRun run) {
		return settings;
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

	/** @return true when the program runs with the debug property set, which shows methods still in trial */
	public static boolean isActive() {
		return isDebug();
	}

	/** @return true when the program runs with the debug property set, which shows methods still in trial */
	public static boolean isEnabled() {
		return isDebug();
	}

	/** @return true, as the Markov chain Monte Carlo search is part of the program */
	public static boolean isMarkovAvailable() {
		return true;
	}

	/**
	 * The help document opened from the program: the location that the "hms.help" property
	 * gives, a web address or a file path.
	 *
	 * @return the location, or empty when none is set
	 */
	public static String getHelpLocation() {
		return System.getProperty("hms.help", "");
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
	public GridDataSet getGridData(String name, DataType type) {
		return gridStore.getGridData(name, type);
	}

	// ----------------------------------------------------------------------
	// Paired data
	// ----------------------------------------------------------------------

	/** @return the paired data of the open project */
	public static PairedDataStore getPairedDataStore() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static PairedDataStore pairedDataStore() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static PairedDataStore getDataManager() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static PairedDataStore pairedData() {
		return pairedDataManager;
	}

	/**
	 * Sets the paired data of the open project, as they are read from its paired data file.
	 *
	 * @param manager the paired data
	 */
	public static void setPairedDataManager(PairedDataStore manager) {
		pairedDataManager = manager;
	}

	/**
	 * @param <T> the table's class, which its type settles
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static <T extends DataRecord> T find(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param <T> the table's class, which its type settles
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static <T extends DataRecord> T findTable(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param <T> the table's class, which its type settles
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static <T extends DataRecord> T getPairedData(String name, DataType type) {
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

	/**
	 * @param <T> the table's class, which its type settles
	 * @param name a table's name
	 * @param type its type
	 * @return the table, or null
	 */
	public static <T extends DataRecord> T getTable(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param <T> the record's class, which its type settles
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	public static <T extends DataRecord> T getRecord(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param <T> the record's class, which its type settles
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	public static <T extends DataRecord> T findRecord(String name, DataType type) {
		return pairedDataManager.find(name, type);
	}

	/**
	 * @param type a record type
	 * @return the paired data records of that type, by name
	 */
	public List<DataRecord> getRecords(DataType type) {
		return pairedDataManager.getRecords(type);
	}

	/** @return the paired data of the open project */
	public static PairedDataStore getDataSource() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static PairedDataStore getDataSources() {
		return pairedDataManager;
	}

	/** @return the paired data of the open project */
	public static PairedDataStore getRecordRegistry() {
		return pairedDataManager;
	}

	/**
	 * Writes every paired data record to its .dss file.
	 */
	public static void saveRecords() {
		pairedDataManager.save();
	}

	// ----------------------------------------------------------------------
	// Gages, under the names their callers use
	// ----------------------------------------------------------------------

	/** @return the gages of the open project */
	public static GageManager getSeriesManager() {
		return gageManager;
	}

	/** @return the gages of the open project */
	public static GageManager timeSeries() {
		return gageManager;
	}

	/** @return the gages of the open project */
	public static GageManager records() {
		return gageManager;
	}

	/** @return the gages of the open project */
	public static GageManager getRecords() {
		return gageManager;
	}

	/**
	 * @param name a gage's name
	 * @param type its type
	 * @return the gage, or null
	 */
	public SeriesRecord findGage(String name, GageType type) {
		return gageManager.findGage(name, type);
	}

	/**
	 * @param name a gage's name
	 * @param type its type
	 * @return the gage's record, or null when there is no such gage
	 */
	public SeriesSource findSource(String name, GageType type) {
		return gageManager.getGageInfo(name, type);
	}

	/**
	 * Saves the gages, grids and paired data of the open project to its gage, grid and paired
	 * data files.
	 */
	public static void save() {
		if (project != null) {
			GageManager.save(gageManager, projectFile(".gage"));
			GridModelStore.writeModel(gridStore, projectFile(".grid"));
			pairedDataManager.writeFile(projectFile(".pdata"), project.name());
		}
	}

	/**
	 * Saves the gages, grids and paired data of the open project, with the paired data's
	 * ordinates.
	 */
	public static void saveAll() {
		save();
		saveRecords();
	}

	/**
	 * @param extension a file extension, such as ".gage"
	 * @return the open project's file of that extension, in the project directory
	 */
	private static String projectFile(String extension) {
		return new File(project.projectDirectory(), project.name() + extension).getPath();
	}

	/**
	 * The .dss files of a directory whose names start with a data file's name, as the DSS file
	 * migration looks for them.
	 *
	 * @param prefix the data file's name without its extension
	 * @param directory the directory searched
	 * @return the related .dss files
	 */
	public static List<String> findRelatedFiles(String prefix, String directory) {
		List<String> related = new ArrayList<>();
		File[] files = new File(directory).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (name.startsWith(prefix.toLowerCase()) && name.endsWith(".dss")) {
					related.add(file.getPath());
				}
			}
		}
		return related;
	}

	// ----------------------------------------------------------------------
	// Grids, under the names their callers use
	// ----------------------------------------------------------------------

	/**
	 * @param name a grid's name
	 * @param type its type
	 * @return the grid, or null
	 */
	public DataReference getGrid(String name, DataType type) {
		return gridStore.getGrid(name, type);
	}

	/**
	 * @param name a grid's name
	 * @param type its type
	 * @return the grid, or null
	 */
	public DataReference getGridRecord(String name, DataType type) {
		return gridStore.getGrid(name, type);
	}

	/**
	 * @param name a grid's name
	 * @param type its type
	 * @return the grid's data, or null when there is no such grid
	 */
	public GridDataSet getGridSource(String name, DataType type) {
		return gridStore.getGridData(name, type);
	}

	// ----------------------------------------------------------------------
	// Data variants
	// ----------------------------------------------------------------------

	/** @return the data variants of the open project, read when first asked for */
	private static synchronized DataVariantManager variants() {
		if (variantManager == null) {
			variantManager = new DataVariantManager(project, File.separator, new HashMap<>());
		}
		return variantManager;
	}

	/**
	 * @param name a data variant's name
	 * @return the variant, or null
	 */
	public static DataVariant findVariant(String name) {
		return project == null ? null : variants().findVariant(name);
	}

	/**
	 * @param name a data variant's name
	 * @return the variant, or null
	 */
	public static DataVariant getVariant(String name) {
		return findVariant(name);
	}

	/**
	 * @param name a data variant's name
	 * @return the variant, or null
	 */
	public static DataVariant getDataVariant(String name) {
		return findVariant(name);
	}

	/**
	 * @param name a data variant's name
	 * @return the variant that maps a data set's records to other files, or null
	 */
	public static DataVariant getMapping(String name) {
		return findVariant(name);
	}

	/**
	 * @param name a data variant's name
	 * @return the variant, made when there is none yet
	 */
	public static DataVariant acquireVariant(String name) {
		return variants().getOrCreateVariant(name);
	}

	/**
	 * Saves every data variant to its file.
	 */
	public static void saveVariants() {
		if (variantManager != null) {
			variantManager.saveAll();
		}
	}

	/**
	 * Names the variant of the active alternative that a host computes and asks about: the
	 * alternative computes under it as its compute id, and keeps the time of that compute there.
	 *
	 * @param name the variant's name, or empty for the alternative's own compute
	 * @param source the class that chose it
	 */
	public static void setActiveVariant(String name, Class<?> source) {
		activeVariant = name == null ? "" : name;
		if (computeSpecification instanceof ForecastAlternative alternative) {
			alternative.setComputeName(activeVariant);
		}
	}

	/**
	 * Takes the data that a project keeps outside its own directory, as a project is moved or
	 * copied.
	 *
	 * @param directory the project's former directory
	 * @param remap new locations of the outside files, by their former paths
	 */
	public static void setGlobalData(String directory, HashMap<String, String> remap) {
		if (project != null) {
			project.setGlobalData(directory, remap);
		}
	}

	// ----------------------------------------------------------------------
	// Computes
	// ----------------------------------------------------------------------

	/**
	 * Makes a compute specification the one being computed; its data will be read for it.
	 *
	 * @param specification the specification
	 * @param force true to compute even what is up to date
	 */
	public void prepare(ComputeSpecification specification, boolean force) {
		computeSpecification = specification;
	}

	/**
	 * Drops a compute specification that is being removed.
	 *
	 * @param specification the specification
	 * @param source the class that removes it
	 */
	public static void dispose(ComputeSpecification specification, Class<?> source) {
		if (specification != null) {
			if (specification == computeSpecification) {
				selectSpecification(null, source);
			}
			specification.dispose();
		}
	}

	/** @return the store, which prepares computes */
	public static DataStore getComputeManager() {
		return INSTANCE;
	}

	/** @return the compute specification being computed, or null */
	public static ComputeSpecification getComputeSpecification() {
		return computeSpecification;
	}

	/** @return the compute specification being computed, or null */
	public static ComputeSpecification getSpecification() {
		return computeSpecification;
	}

	/** @return the compute specification being computed, or null */
	public static ComputeSpecification selectedComputeSpecification() {
		return computeSpecification;
	}

	/** @return the compute specification being computed, or null */
	public static ComputeSpecification getActiveComputeSpecification() {
		return computeSpecification;
	}

	/** @return the compute specification being computed, or null */
	public static ComputeSpecification getActiveRun() {
		return computeSpecification;
	}

	/** @return the compute run whose results the views show: the one chosen, or null */
	public static ComputeSpecification getRun() {
		return computeSpecification;
	}

	/** @return the name of the compute specification being computed, or empty */
	public static String getAlternativeName() {
		return computeSpecification == null ? "" : computeSpecification.getName();
	}

	/**
	 * @param specification the compute specification to compute, or null for none
	 * @param source the class that chose it
	 */
	public static void setComputeSpecification(ComputeSpecification specification, Class<?> source) {
		selectSpecification(specification, source);
	}

	/**
	 * @param specification the compute specification to compute, or null for none
	 * @param source the class that chose it
	 */
	public static void setActiveComputeSpecification(ComputeSpecification specification, Class<?> source) {
		selectSpecification(specification, source);
	}

	/**
	 * @param specification the compute specification to compute, or null for none
	 * @param source the class that chose it
	 */
	public static void setActiveAlternative(ComputeSpecification specification, Class<?> source) {
		selectSpecification(specification, source);
		// An alternative is then also the one its manager has selected for execution.
		if (specification instanceof ForecastAlternative alternative && project != null) {
			project.getForecastManager().setSelected(alternative);
		}
	}

	/**
	 * Tells the views and models that follow the compute specification that it now computes under
	 * another id, so that they take up that compute's results.
	 *
	 * @param computeId the id of the compute
	 * @param source the class that changed it
	 */
	public static void refreshComputeDefaults(String computeId, Class<?> source) {
		selectSpecification(computeSpecification, source);
	}

	/**
	 * Chooses the compute specification and tells the views and models that follow it: a view
	 * hears of the new selection, or of the cleared one when there is none.
	 */
	private static void selectSpecification(ComputeSpecification specification, Class<?> source) {
		ComputeSpecification previous = computeSpecification;
		computeSpecification = specification;
		for (ChangeListenerBase listener : specificationListeners) {
			listener.onSpecChanged(specification, source);
		}
		for (DataListener listener : dataListeners) {
			listener.onSpecificationChanged(specification, source);
		}
		for (DataChangeListener listener : selectionListeners) {
			if (specification != null) {
				listener.computeSelected(specification, source);
			} else if (previous != null) {
				listener.computeCleared(previous.getName(), source);
			}
		}
	}

	/** @param listener a view that follows the selections */
	static void addSelectionListener(DataChangeListener listener) {
		selectionListeners.add(listener);
	}

	/** @param listener a view that no longer follows the selections */
	static void removeSelectionListener(DataChangeListener listener) {
		selectionListeners.remove(listener);
	}

	/** @param listener a model that follows the compute specification chosen and its data */
	static void addDataListener(DataListener listener) {
		dataListeners.add(listener);
	}

	/** @param listener a model that no longer follows the compute specification chosen */
	static void removeDataListener(DataListener listener) {
		dataListeners.remove(listener);
	}

	/** @param listener a model that follows the compute specification chosen */
	static void addSpecificationListener(ChangeListenerBase listener) {
		specificationListeners.add(listener);
	}

	/** @param listener a model that no longer follows the compute specification chosen */
	static void removeSpecificationListener(ChangeListenerBase listener) {
		specificationListeners.remove(listener);
	}

	// ----------------------------------------------------------------------
	// The project's models and analyses
	// ----------------------------------------------------------------------

	/** @return the open project, which lists its models */
	public static Project catalog() {
		return project;
	}

	/** @return the open project, which holds its models */
	public static Project getRegistry() {
		return project;
	}

	/** @return the basin models of the open project */
	public List<BasinProxy> getBasinProxyList() {
		return project.getBasinProxyList();
	}

	/** @return the control specifications of the open project */
	public List<ControlInfo> controlList() {
		return project.controlList();
	}

	/**
	 * @param name a control specification's name
	 * @return its entry, or null
	 */
	public ControlInfo getControlInfo(String name) {
		for (ControlInfo info : project.controlList()) {
			if (DataPaths.namesMatch(info.getName(), name)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * @param name a control specification's name
	 * @return the control specification, opened
	 */
	public TimingControl openControl(String name) {
		return project.openControl(name);
	}

	/** @return the optimization trials of the open project */
	public OptimizationManager getOptimizationManager() {
		return project.getOptimizationManager();
	}

	/**
	 * @param name a meteorologic model's name
	 * @return the meteorologic model of the open project
	 */
	public MetFile getMetProxy(String name) {
		return project.getMetProxy(name);
	}

	/**
	 * The open project, whose listeners follow the basin models that a forecast's reaches lie in.
	 *
	 * @return the open project
	 */
	public static Project getReachManager() {
		return project;
	}

	/**
	 * The open project, whose listeners follow the meteorologic models that a forecast's
	 * junctions take their inflows from.
	 *
	 * @return the open project
	 */
	public static Project getJunctionManager() {
		return project;
	}

	/**
	 * The open project, whose listeners follow the control specifications that schedule a
	 * forecast.
	 *
	 * @return the open project
	 */
	public static Project getScheduleManager() {
		return project;
	}

	/** @return the open project, as the evaluators of its storms follow it */
	public static Project getDefault() {
		return project;
	}

	/** @return the open project, whose name the results summaries show */
	public static Project dataSetType() {
		return project;
	}

	/** @return the open project, whose name the results summaries show */
	public static Project getProjectType() {
		return project;
	}

	/** @return the program settings, whose index settings the results summaries follow */
	public static ProgramSettings indexStore() {
		return settings;
	}

	// ----------------------------------------------------------------------
	// The results of the open project's computes
	// ----------------------------------------------------------------------

	/**
	 * The store of one kind for the open project, made when first asked for: the results
	 * managers follow the project's computes from when they are made until the project closes.
	 *
	 * @param kind the store's class
	 * @param factory makes the store for the open project
	 * @return the store, or null while no project is open
	 */
	private static synchronized <T> T projectStore(Class<T> kind, Function<Project, T> factory) {
		if (project == null) {
			return null;
		}
		Object store = projectStores.get(kind);
		if (store == null) {
			store = factory.apply(project);
			projectStores.put(kind, store);
		}
		return kind.cast(store);
	}

	/**
	 * Drops the stores of the project that closes, so that they no longer follow it. A store's
	 * dispose waits for the broadcast in progress, whose listeners ask this class for the stores,
	 * so the stores are disposed outside its monitor.
	 */
	public static void disposeProjectStores() {
		List<Object> stores;
		synchronized (DataStore.class) {
			stores = new ArrayList<>(projectStores.values());
			projectStores.clear();
		}
		for (Object store : stores) {
			if (store instanceof ProjectEventSource source) {
				source.dispose();
			}
		}
	}

	/** @return the results of the simulation runs of the open project */
	public static ElementStatusManager getRunManager() {
		return projectStore(ElementStatusManager.class, ElementStatusManager::new);
	}

	/** @return the results of the simulation runs, as {@link #getRunManager()} */
	public static ElementStatusManager getRunStore() {
		return getRunManager();
	}

	/** @return the results of the simulation runs, as {@link #getRunManager()} */
	public static ElementStatusManager runStore() {
		return getRunManager();
	}

	/** @return the results of the simulation runs, as {@link #getRunManager()} */
	public static ElementStatusManager runAccess() {
		return getRunManager();
	}

	/** @return the results of the optimization trials of the open project */
	public static RunStatusManager getTrialManager() {
		return projectStore(RunStatusManager.class, RunStatusManager::new);
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager getTrialStore() {
		return getTrialManager();
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager trialStore() {
		return getTrialManager();
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager optimizationAccess() {
		return getTrialManager();
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager getResults() {
		return getTrialManager();
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager getResultsStore() {
		return getTrialManager();
	}

	/** @return the results of the optimization trials, as {@link #getTrialManager()} */
	public static RunStatusManager getResultsFiles() {
		return getTrialManager();
	}

	/**
	 * @param trialName an optimization trial's name
	 * @param loadData true to read the trial's results into the file
	 * @return the trial's results file
	 */
	public static OptimizationResultsFile getResults(String trialName, boolean loadData) {
		return getTrialManager().openItem(trialName, loadData);
	}

	/**
	 * @param trialName an optimization trial's name
	 * @param elementName an element of its basin model
	 * @param loadData true to read the element's results
	 * @return the element's results in the trial
	 */
	public ResultData getResultData(String trialName, String elementName, boolean loadData) {
		return getTrialManager().getRecord(trialName, elementName, loadData);
	}

	/** @return the results of the forecast alternatives of the open project */
	public static ForecastResultsManager getForecastManager() {
		return projectStore(ForecastResultsManager.class, ForecastResultsManager::new);
	}

	/** @return the results of the forecast alternatives, as {@link #getForecastManager()} */
	public static ForecastResultsManager getForecastStore() {
		return getForecastManager();
	}

	/** @return the results of the forecast alternatives, as {@link #getForecastManager()} */
	public static ForecastResultsManager forecastStore() {
		return getForecastManager();
	}

	/** @return the results of the forecast alternatives, as {@link #getForecastManager()} */
	public static ForecastResultsManager forecastAccess() {
		return getForecastManager();
	}

	/** @return the results of the depth-area analyses of the open project */
	public static DepthAreaManager getDepthAreaManager() {
		return projectStore(DepthAreaManager.class, DepthAreaManager::new);
	}

	/** @return the results of the depth-area analyses, as {@link #getDepthAreaManager()} */
	public static DepthAreaManager getDepthAreaStore() {
		return getDepthAreaManager();
	}

	/** @return the results of the depth-area analyses, as {@link #getDepthAreaManager()} */
	public static DepthAreaManager depthAreaStore() {
		return getDepthAreaManager();
	}

	/** @return the results of the depth-area analyses, as {@link #getDepthAreaManager()} */
	public static DepthAreaManager depthAreaAccess() {
		return getDepthAreaManager();
	}

	/** @return the results of the depth-area analyses, as {@link #getDepthAreaManager()} */
	public static DepthAreaManager getResultStore() {
		return getDepthAreaManager();
	}

	/** @return the results of the frequency analyses of the open project */
	public static DataStatusManager getFrequencyManager() {
		return projectStore(DataStatusManager.class, DataStatusManager::new);
	}

	/** @return the results of the frequency analyses, as {@link #getFrequencyManager()} */
	public static DataStatusManager getFrequencyStore() {
		return getFrequencyManager();
	}

	/** @return the results of the frequency analyses, as {@link #getFrequencyManager()} */
	public static DataStatusManager frequencyStore() {
		return getFrequencyManager();
	}

	/** @return the results of the frequency analyses, as {@link #getFrequencyManager()} */
	public static DataStatusManager frequencyAccess() {
		return getFrequencyManager();
	}

	/** @return the results of the Monte Carlo simulations of the open project */
	public static ResultsManager monteCarloAccess() {
		return projectStore(ResultsManager.class, ResultsManager::new);
	}

	/**
	 * @param simulationName a Monte Carlo simulation's name
	 * @param elementName an element of its basin model
	 * @return the element's results in the simulation, or null when the simulation samples none
	 */
	public ElementDataAccess getElementData(String simulationName, String elementName) {
		return monteCarloAccess().getElementResults(simulationName, elementName);
	}

	/**
	 * @param simulationName a Monte Carlo simulation's name
	 * @return true when the simulation was computed and its results are current
	 */
	public boolean hasResults(String simulationName) {
		return monteCarloAccess().isUpToDate(simulationName);
	}

	/** @return the results of the ensemble analyses of the open project */
	public static EnsembleAnalysisManager ensembleAccess() {
		return projectStore(EnsembleAnalysisManager.class, EnsembleAnalysisManager::new);
	}

	// ----------------------------------------------------------------------
	// Terrain and the selected basin model
	// ----------------------------------------------------------------------

	/** @return the terrain data of the open project */
	public static TerrainSource getBasinSource() {
		return projectStore(TerrainSource.class, TerrainSource::new);
	}

	/** @return the terrain data, as {@link #getBasinSource()} */
	public static TerrainSource getTerrainStore() {
		return getBasinSource();
	}

	/** @return the terrain data, as {@link #getBasinSource()} */
	public static TerrainSource geoStore() {
		return getBasinSource();
	}

	/** @return the terrains of the open project */
	public static List<Terrain> getBasins() {
		return getBasinSource().getBasins();
	}

	/**
	 * @param name a terrain's name
	 * @return the terrain, or null
	 */
	public static Terrain findBasin(String name) {
		return getBasinSource().find(name);
	}

	/**
	 * Makes a basin model the selected one and tells the views that follow the selections.
	 *
	 * @param basin the basin model, or null to select none
	 * @param source the class that selected it
	 */
	public static void register(BasinProxy basin, Class<?> source) {
		selectedBasin = basin;
		for (DataChangeListener listener : selectionListeners) {
			listener.basinSelected(basin, source);
		}
	}

	/** @return the selected basin model, or null */
	public static BasinProxy getSelectedBasin() {
		return selectedBasin;
	}

	/** @return the selected basin model, as {@link #getSelectedBasin()} */
	public static BasinProxy getCurrentBasin() {
		return selectedBasin;
	}

	/** @return the selected basin model, as {@link #getSelectedBasin()} */
	public static BasinProxy getBasin() {
		return selectedBasin;
	}

	/**
	 * The elements selected in the selected basin model, in the model's order.
	 *
	 * @return the elements; a single null entry when none is selected or no model is loaded
	 */
	public static BasinElement[] getElements() {
		BasinProxy basin = selectedBasin;
		if (basin == null || !basin.isLoaded()) {
			return new BasinElement[1];
		}
		BasinElement[] selected = basin.getModel().getElementList().stream()
				.filter(BasinElement::isSelected).toArray(BasinElement[]::new);
		return selected.length == 0 ? new BasinElement[1] : selected;
	}

	/**
	 * The basin models of the open project tie to the gages, whose records they read.
	 *
	 * @return the gages of the open project
	 */
	public static GageManager getReferenceManager() {
		return gageManager;
	}

	/**
	 * The basin models of the open project tie to the grids, whose records they read.
	 *
	 * @return the grids of the open project
	 */
	public static GridModelStore getOutflowManager() {
		return gridStore;
	}

	/** @return the soil moisture units that the basin models of the open project share */
	public static SoilMoistureUnits soilUnits() {
		return projectStore(SoilMoistureUnits.class, p -> new SoilMoistureUnits());
	}

	/** @return true once the open project's snapshot album has been read */
	public boolean isSnapshotAlbumLoaded() {
		return project != null && project.isSnapshotAlbumLoaded();
	}

	/** @return the open project's album of saved basin states */
	public SnapshotAlbum snapshotAlbum() {
		return project.snapshotAlbum();
	}

	/**
	 * What the gridded subbasins of a basin model are discretized by.
	 *
	 * @param basinName the basin model's name
	 * @return the descriptions, by subbasin name; changes to the map are kept
	 */
	public static Map<String, String> getFileMap(String basinName) {
		return fileMaps.computeIfAbsent(basinName, k -> new ConcurrentHashMap<>());
	}

	// ----------------------------------------------------------------------
	// Settings, under the names their callers use
	// ----------------------------------------------------------------------

	/** @return the options of the open project */
	public ProjectOptions getProjectOptions() {
		return getOptions();
	}

	/** @return the options of the open project */
	public static ProjectOptions getProjectSettings() {
		return getOptions();
	}

	/** @return the options of the open project */
	public static ProjectOptions getProperties() {
		return getOptions();
	}

	/** @return decimal places that values are shown and read with */
	public int getPrecision() {
		return settings.getExpressionDigits();
	}

	/** @return decimal places that values are shown and read with */
	public int getDefaultPrecision() {
		return getPrecision();
	}

	/** @return decimal places that values are shown and read with */
	public int getDecimalPlaces() {
		return getPrecision();
	}

	/** @return decimal places that values are shown and read with */
	public int getSignificantDigits() {
		return getPrecision();
	}

	/** @return decimal places that values are read with */
	public int getParseMode() {
		return getPrecision();
	}

	/** @return decimal places that values are read with */
	public int getValueCheckMode() {
		return getPrecision();
	}

	/** @return decimal places that values are read with */
	public int getDefaultUnits() {
		return getPrecision();
	}

	/** @return decimal places that values are read with */
	public int getNumberFormatOption() {
		return getPrecision();
	}

	/** @return decimal places of flows */
	public int getFlowPrecision() {
		return settings.getFlowDigits();
	}

	/** @return decimal places of depths */
	public int getDepthPrecision() {
		return settings.getDepthDigits();
	}

	/** @return decimal places of elevations */
	public int getElevationPrecision() {
		return settings.getElevationDigits();
	}

	/** @return decimal places of storages and volumes */
	public int getStoragePrecision() {
		return settings.getVolumeDigits();
	}

	/** @return the number of values that are read or written in one piece */
	public int getCellLimit() {
		return settings.getArrayBufferLength();
	}

	/** @return the number of values that are read or written in one piece */
	public int getChunkLimit() {
		return getCellLimit();
	}

	/** @return the store, whose limits bound how much is read in one piece */
	public static DataStore getConfig() {
		return INSTANCE;
	}

	/** @return the font that the program's windows use */
	public Font getFont() {
		return settings.getFont2();
	}

	/** @return the light or dark theme of the program's windows */
	public LuminanceMode getLuminanceMode() {
		return settings.getTheme();
	}

	/** @return true when a progress window closes itself once its compute ends */
	public boolean isCloseOnFinish() {
		return settings.isAutoCloseProgress();
	}

	/** @return true when changing an element's method asks first */
	public boolean isWarnOnMethodChange() {
		return settings.isDisplayWarningChangingMethods();
	}

	/** @return true when removing what an element holds asks first */
	public boolean isConfirmationEnabled() {
		return settings.isDisplayWarningDeletingElement();
	}
}
