/*
 * Writes gridded subbasin results into an HDF file and reads them back. write(run, variables)
 * starts one background writer thread, sizes a RecordBuffer and, inside hdfFile.execute, creates a
 * time dataset for each write interval under /time_group, an empty series for each variable under
 * /results/<subbasin>, and grid indices and coordinates under /external_variables. queueWrite
 * moves buffered records into ResultWriteTask objects and queues a runnable that the writer thread
 * uses to write their rows. The timeWindows map is shared: write fills it, write and getRecords
 * clear it, and the readers refill it from stored time datasets. close queues a stop task, joins
 * the thread and then closes the file, so tasks queued earlier run first.
 */
package hms.spatial.hdfwriter;

import hec.data.Units;

import hms.hdf.HdfDataset;
import hms.hdf.HdfException;
import hms.hdf.HdfFile;
import hms.hdf.HdfGroup;
import hms.model.basin.BasinElement;
import hms.model.BuiltElement;
import hms.model.SpatialElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.data.ResultComparator;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.results.ComputeDataSource;
import hms.timeseries.raster.GridDataset;
import hms.util.HecTimeConverter;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpatialResultsWriter implements ComputeDataSource {
	private static final Logger logger = Logger.getLogger(SpatialResultsWriter.class.getName());

	private final HdfFile hdfFile;
	/**
	 * One window for each write interval, keyed by TimeWindow.variableNameFor, for example
	 * "time60" for a 60 minute interval.
	 */
	private final Map<String, TimeWindow> timeWindows;
	/**
	 * End time of the run from the latest write(run, variables). queueWrite compares each result's
	 * time against it.
	 */
	private LocalDateTime lastSimTime;

	/**
	 * These three fields are package-private because WriterThread reads them and replaces
	 * writerThread.
	 */
	Thread writerThread;
	/**
	 * Set to false only by the task that close queues, so the writer loop stops after that task
	 * runs.
	 */
	boolean queueRunning;
	final BlockingQueue<Runnable> writeQueue;
	/**
	 * Created by the first write(run, variables) and set to null by close. Later runs keep the
	 * first capacity.
	 */
	private RecordBuffer writeBatch;

	public SpatialResultsWriter(final String filename, final boolean overwrite) {
		if (filename == null) {
			throw new NullPointerException("HDF filename cannot be null.");
		}
		// Only the parent directory must exist, not the file. For "out/results.h5", the directory
		// "out" must already be there.
		if (!Paths.get(filename).toAbsolutePath().getParent().toFile().exists()) {
			throw new IllegalArgumentException("Parent directory of file does not exist: " + Paths.get(filename).toAbsolutePath());
		}
		this.timeWindows = new HashMap<>();
		this.writeBatch = null;
		this.queueRunning = false;
		this.writeQueue = new LinkedBlockingQueue<>();
		this.writerThread = null;
		// The file is opened last, so a bad filename throws before any file is touched.
		hdfFile = new HdfFile(filename, overwrite);
	}

	/**
	 * Prepare the time variables and result datasets for the given run, starting the writer thread if needed.
	 */
	public boolean write(final AbstractComputeRun run, Collection<SpatialVariable> variables) {
		// The lock keeps two callers from starting two writer threads. close reads writerThread
		// under the same lock.
		synchronized(this) {
			if(writerThread == null) {
				queueRunning = true;
				writerThread = new Thread(new WriterThread(this), "Spatial Results Writing Thread");
				writerThread.start();
			}
		}
		// The first stored time is one run interval after the run start. For a start of 00:00 and
		// an interval of 60, the first row is 01:00.
		final ZonedDateTime startTime = HecTimeConverter.localToZoned(run.getStartTime()).plusMinutes(run.getInterval());
		final ZonedDateTime endTime = HecTimeConverter.localToZoned(run.getEndTime());
		this.lastSimTime = run.getEndTime();

		if(writeBatch == null) {
			int chunkSize = chunkSize(run);
			writeBatch = new RecordBuffer(chunkSize);
		}
		// Windows from an earlier run are dropped before registerTimeWindows puts the current ones
		// in.
		timeWindows.clear();
		// A null from execute counts as failure, the same as false.
		Boolean success = hdfFile.execute(() -> writeDataset(run, startTime, endTime, cellCounts(run, variables), variables));
		return success != null && success;
	}

	/**
	 * Rows per chunk are chosen so that rows times total cells stay within the store's cell limit.
	 * For example, a limit of 10000 with gridded subbasins of 300 and 200 cells gives 500 cells,
	 * so 10000 / 500 = 20 rows. The result is then clamped to at least 1 and at most the run's
	 * step total. A subbasin that is not grid-based counts as one cell.
	 */
	private int chunkSize(final AbstractComputeRun run) {
		@SuppressWarnings("unchecked")
		final List<Subbasin> basins = (List<Subbasin>)(List<?>)run.getBasin().getElements(ElementType.SUBBASIN);
		int cells = 0;
		for(Subbasin basin : basins) {
			if(basin.isGridBased()) {
				cells += basin.getGridSource().getCellCount();
			} else {
				cells += 1;
			}
		}
		// With no subbasins, cells stays 0, skips the division, and becomes 1 below.
		if(cells > 0) {
			cells = DataStore.getInstance().getCellLimit() / cells;
		}
		if(cells < 1) {
			cells = 1;
		}
		if(run.getStepTotal() < cells) {
			cells = run.getStepTotal();
		}
		return cells;
	}

	/**
	 * A single-cell subbasin maps to 1. Any other subbasin maps to its grid cell count. A name
	 * that does not resolve to a Subbasin is logged and left out, which makes writeResults skip
	 * its dataset.
	 */
	private Map<String, Integer> cellCounts(final AbstractComputeRun run, final Collection<SpatialVariable> variables) {
		final Map<String, Integer> counts = new HashMap<>();
		for(SpatialVariable variable : variables) {
			final BasinElement element = run.getBasin().findElement(variable.getDescription());
			if(element instanceof Subbasin) {
				if(((Subbasin)element).isSingleCell()) {
					counts.put(variable.getDescription(), 1);
				} else {
					counts.put(variable.getDescription(), ((Subbasin)element).getGridSource().getCellCount());
				}
			} else {
				logger.log(Level.SEVERE, () -> "Unable to find subbasin: " + variable.getDescription());
			}
		}
		return counts;
	}

	/**
	 * Needs an earlier write(run, variables) so that timeWindows holds a window for each result's
	 * interval.
	 */
	public boolean queueWrite(final Collection<SpatialVariable> variables) {
		final List<ResultWriteTask> tasks = new ArrayList<>();
		for(SpatialVariable result: variables) {
			final TimeWindow window = timeWindows.get(TimeWindow.variableNameFor(result.getWriteInterval()));
			final ZonedDateTime resultTime = HecTimeConverter.localToZoned(result.getTime());
			// Minutes from the window start to the result. With a start of 01:00, a result at
			// 03:00 and an interval of 60, the step is 120, and 120 % 60 is 0, so the result lies
			// on the grid.
			final long step = Duration.between(window.getStart(), resultTime).toMinutes();
			// addRecord is only called for a result on the grid at or after the window start,
			// because of short-circuiting. A task is built when addRecord returns true, or when
			// the result's time is not before lastSimTime, so the run's final time step always
			// yields a task.
			if((step < 0 || step % result.getWriteInterval() != 0 || !writeBatch.addRecord(result)) && !lastSimTime.isBefore(result.getTime()) && !lastSimTime.isEqual(result.getTime())) {
				continue;
			}
			// Records are taken out of the buffer now, on the calling thread, so the buffer can
			// refill while this write waits in the queue. The window's start is taken too, as a
			// later write or getRecords replaces the windows before the writer thread runs it.
			tasks.add(new ResultWriteTask(result, writeBatch, window));
		}
		// All tasks from one call go into a single queued runnable, so the writer thread writes
		// them inside one hdfFile.execute.
		if(!tasks.isEmpty()) {
			writeQueue.add(() -> hdfFile.execute(() -> {
				for(ResultWriteTask task : tasks) {
					HdfDataset dataset = hdfFile.getDataset(resultsPath(task.name, task.variableType, ""));
					// toStep is the zero-based row of the task's time. With a start of 01:00, an
					// interval of 60 and a time of 05:00, countSteps gives 240 / 60 + 1 = 5, so
					// toStep is 4.
					long toStep = TimeWindow.countSteps(task.windowStart, HecTimeConverter.localToZoned(task.time), task.interval) - 1;
					// cellCount holds the number of buffered records, not grid cells, so the rows
					// run back from toStep. With 3 records and toStep 4, rows 2 to 4 are written.
					long fromStep = toStep - (task.cellCount - 1);
					if (fromStep < 0) {
						// skip current timestep
						continue;
					}
					dataset.writeRange(fromStep, toStep, dataset.getName(), task.values);
				}
				return true;
			}));
		}
		// The returned value says nothing of the queued write, which runs later on the writer
		// thread.
		return true;
	}

	private Boolean writeDataset(final AbstractComputeRun run, final ZonedDateTime startTime, final ZonedDateTime endTime, Map<String, Integer> cellCounts, final Collection<SpatialVariable> variables) throws HdfException {
		// Short-circuiting means result datasets are created only after every time window
		// succeeds, and external variables are written only when both steps succeed.
		boolean success = registerTimeWindows(startTime, endTime, variables) && writeResults(startTime, endTime, cellCounts, variables);
		if(success) {
			writeExternalVariables(run, variables);
		}
		return success;
	}

	/**
	 * Each distinct interval gets one window. The &= keeps looping after a failure, so every
	 * window still lands in the map.
	 */
	private boolean registerTimeWindows(final ZonedDateTime startTime, final ZonedDateTime endTime, final Collection<SpatialVariable> variables) {
		boolean success = true;
		Set<Integer> intervals = new HashSet<>();
		for(SpatialVariable variable : variables) {
			intervals.add(variable.getWriteInterval());
		}
		for(int interval : intervals) {
			TimeWindow window = new TimeWindow(interval, startTime, endTime);
			success &= ensureTimeWindow(window);
			timeWindows.put(window.getVariableName(), window);
		}
		return success;
	}

	private boolean ensureTimeWindow(final TimeWindow window){
		Boolean success = hdfFile.execute(() -> createTimeVariable(window));
		return success != null && success;
	}

	/**
	 * Units, calendar and offsets are written only when the dataset has no attributes yet.
	 * loadTimeWindow parses the text after "minutes since " with ZonedDateTime.parse, so the start
	 * must keep the ZonedDateTime.toString form.
	 */
	private Boolean createTimeVariable(TimeWindow window) throws HdfException{
		final HdfGroup timeGroup = hdfFile.getGroup("time_group", null);
		try {
			HdfDataset dataset = hdfFile.createDataset(window.getVariableName(), window.getStepCount(), 1L, timeGroup);
			dataset.execute(() -> {
				if(!dataset.hasAttributes()) {
					dataset.setAttribute("units", "minutes since " + window.getStart().toString());
					dataset.setAttribute("calendar", "Standard");
					dataset.writeInts(window.getOffsets());
				}
				return true;
			});
			return true;
		}catch (Exception e) {
			throw new HdfException("Unable to write variable: " + window.getVariableName(), e);
		}
	}

	/**
	 * Get or create a TimeWindow instance for the specified variable name.
	 */
	private TimeWindow getTimeWindow(final String variableName) throws HdfException {
		// A cached window is returned without reading the file.
		TimeWindow window = timeWindows.get(variableName);
		if(window != null){
			return window;
		}
		window = loadTimeWindow(variableName);
		timeWindows.put(variableName, window);
		return window;
	}

	/**
	 * Read a time window from the time variable stored in the file.
	 */
	private TimeWindow loadTimeWindow(final String variableName) throws HdfException {
		try {
			HdfDataset dataset = hdfFile.getDataset(timeGroupPath(variableName));
			if(dataset == null) { throw new HdfException("Unable to find time variable: " + variableName); }
			// Fails when the units attribute is missing, is not a String, or lacks the "minutes
			// since " prefix.
			if(!(dataset.getAttribute("units") instanceof String units) || !units.startsWith("minutes since ")) throw new HdfException("Unable to read time units for " + variableName);
			int[] times = dataset.readInts();
			if(times == null) throw new HdfException("Unable to read time array for " + dataset.getName());
			// The origin plus the first and last stored offsets gives the start and end. With
			// offsets 0, 60 and 120 on "time60", the window spans origin to origin + 120 at an
			// interval of 60. An empty array makes times[0] throw, and the catch below wraps that
			// error.
			ZonedDateTime origin = ZonedDateTime.parse(units.replace("minutes since ", ""));
			return new TimeWindow(TimeWindow.parseInterval(variableName), origin.plusMinutes(times[0]), origin.plusMinutes(times[times.length - 1]));
		}catch(HdfException e) {
			throw e;
		}catch(Exception ex) {
			throw new HdfException("Unable to get time variable: " + variableName, ex);
		}
	}

	/**
	 * Write grid indices and coordinates of each subbasin to the external_variables group.
	 */
	private void writeExternalVariables(final AbstractComputeRun run, final Collection<SpatialVariable> variables) {
		Set<String> names = new HashSet<>();//Store the names in order to avoid writing the same external variables repeatedly.
		for(SpatialVariable result: variables) {
			String name = result.getDescription();
			if(names.add(name)) {
				BasinElement element = run.getBasin().findElement(name);
				// Names that are not subbasins were already logged by cellCounts and are skipped
				// here without a message.
				if(!(element instanceof Subbasin)) { continue; }
				try {
					List<SpatialElement> ijList;
					// A multi-cell gridded subbasin lists each of its grid cells. Anything else
					// stores the subbasin as its single cell.
					if(((Subbasin)element).isGridBased() && !((Subbasin)element).isSingleCell()) {
						ijList = List.copyOf(((Subbasin)element).getGridSource().getCells());
					} else {
						ijList = List.of(BuiltElement.fromBasinElement(element));
					}
					if(ijList.isEmpty()) {
						logger.log(Level.WARNING, () -> "No grid cells to write external variables for: " + name);
						continue;
					}
					if(!writeExternal(new CoordinateTable(name, ijList))) {
						logger.log(Level.WARNING, () -> "Unable to write external variables for: " + name);
					}
				}catch(RuntimeException ex) {
					logger.log(Level.WARNING, ex, () -> "Unable to write external variables for: " + name);
				}
			}
		}
	}

	/**
	 * Write the grid indices and coordinates of one subbasin.
	 */
	private boolean writeExternal(final CoordinateTable table) {
		Boolean success = hdfFile.execute(() -> writeExternalData(table));
		return success != null && success;
	}

	/**
	 * Both groups are fetched under the file lock. writeCoordinates is called before "&& success",
	 * so coordinates are written even when the grid indices fail.
	 */
	private Boolean writeExternalData(final CoordinateTable table) throws HdfException{
		HdfGroup external = hdfFile.getGroup("external_variables", null);
		if(external == null) { return false; }
		HdfGroup parent = hdfFile.getGroup(table.getName(), external);
		if(parent == null) { return false; }
		try {
			boolean success = writeGridIndices(table, parent);
			success = writeCoordinates(table, parent) && success;
			return success;
		}catch(Exception ex) {
			throw new HdfException("Unable to write external variables for: " + table.getName(), ex);
		}
	}

	private boolean writeGridIndices(final CoordinateTable table, final HdfGroup parent) throws HdfException {
		// A table that is not gridded removes any grid_indices dataset in the group, so only
		// gridded tables carry one.
		if(!table.isGridded()) {
			hdfFile.deleteObject("grid_indices", parent);
			return true;
		}
		HdfDataset dataset = hdfFile.createDataset("grid_indices", table.getCount(), 2, parent);
		if(dataset == null) { return false; }
		Boolean success = dataset.execute(() ->
			dataset.setAttribute("description", "Grid cell indices (I, J) corresponding to dataset columns") && dataset.writeInts(table.getGridIndices())
		);
		return success != null && success;
	}

	private boolean writeCoordinates(final CoordinateTable table, final HdfGroup parent) {
		// One row per table entry, with two float columns in degrees.
		HdfDataset dataset = hdfFile.createDataset("coordinates", table.getCount(), 2, parent, table.getCount());
		if(dataset == null) { return false; }
		Boolean success = dataset.execute(() ->
			dataset.setAttribute("units", "degrees")
			&& dataset.setAttribute("description", table.getDescription())
			&& dataset.setAttribute("missing_value", String.valueOf(-3.4028234663852886E+38)) &&
			dataset.writeFloats(table.getCoordinates())
		);
		return success != null && success;
	}

	/**
	 * Write an empty dataset for each variable specified.
	 */
	private boolean writeResults(final ZonedDateTime startTime, final ZonedDateTime endTime, Map<String, Integer> cellCounts, final Collection<SpatialVariable> variables) throws HdfException {
		// success starts false, so if no variable has a cell count the method returns false and
		// writeDataset skips the external variables.
		boolean success = false;
		HdfGroup results = hdfFile.getGroup("results", null);
		for(SpatialVariable result : variables) {
			// A variable whose subbasin was not found has no cell count and gets no dataset.
			if(!cellCounts.containsKey(result.getDescription())) { continue; }
			HdfGroup subbasin = hdfFile.getGroup(result.getDescription(), results);
			int cells = cellCounts.get(result.getDescription());
			try {
				// Deletes the "<type>-<suffix>" datasets that resultsPath builds for a non-empty
				// interval string. The plain "<type>" series is kept and reused.
				removeStaleVariables(GridDataset.toName(result.getType()), subbasin);
				// Rows = countSteps(start, end, interval) and columns = cells, chunked by the
				// buffer capacity. From 01:00 to 24:00 at 60 minutes that is 1380 / 60 + 1 = 24
				// rows.
				HdfDataset dataset = hdfFile.createSeries(GridDataset.toName(result.getType()), TimeWindow.countSteps(startTime, endTime, result.getWriteInterval()), cells, subbasin, writeBatch.getCapacity());
				if(!dataset.hasAttributes()) {
					// For example "/external_variables/Sub1:::/time_group/time60". readResultInfo
					// splits on ":::" and "/" to get "time60" back, so this layout must not
					// change.
					dataset.setAttribute("coordinates", externalPath(result.getDescription()) + ":::" + timeGroupPath(TimeWindow.variableNameFor(result.getWriteInterval())));
					dataset.setAttribute("dss_data_type", result.getDataType().toString());
					dataset.setAttribute("units", result.getUnitLabel());
					dataset.setAttribute("missing_value", String.valueOf(-3.4028234663852886E+38));
				}
				success = true;
			}catch(Exception e){
				throw new HdfException("Unable to write variable: " + result.getDescription(), e);
			}
		}
		return success;
	}

	private void removeStaleVariables(final String variableType, final HdfGroup subbasin) throws HdfException {
		Map<String, HdfDataset> existingVars = subbasin.getDatasets();
		for(String name : existingVars.keySet()) {
			// Names without "-" are never deleted here.
			if(name.contains("-") && name.split("-")[0].equals(variableType)) {
				hdfFile.deleteObject(name, subbasin);
			}
		}
	}

	private String timeGroupPath(final String variableName) {
		return "/time_group/" + variableName;
	}

	private String externalPath(final String subbasinName) {
		return "/external_variables/" + subbasinName;
	}

	/**
	 * Subbasin "A" with an empty interval gives "/results/A/<type name>". With "15" it gives
	 * "/results/A/<type name>-15". queueWrite passes "", while the readers pass
	 * variable.getNotes().
	 */
	public static String resultsPath(String subbasin, SpatialVariableType resultType, String writeInterval){
		String path = "/results/" + subbasin + "/" + GridDataset.toName(resultType);
		if(writeInterval != null && !writeInterval.isEmpty()) {
			path += "-" + writeInterval;
		}
		return path;
	}

	@Override
	public Collection<SpatialVariable> getRecords(){
		// Clearing makes readResultInfo reload each window from the time datasets in the file.
		timeWindows.clear();
		return hdfFile.execute(() -> {
			final List<SpatialVariable> results = new ArrayList<>();
			final HdfGroup group = hdfFile.getGroup("results", null);
			// Each group under /results is a subbasin, and each dataset in it is one result
			// variable.
			for(HdfGroup parent: group.getGroups().values()) {
				for(HdfDataset dataset : parent.getDatasets().values()) {
					results.add(readResultInfo(dataset));
				}
			}
			results.sort(new ResultComparator());
			return results;
		});
	}

	/**
	 * Besides building the variable, this caches the window it reads into timeWindows through
	 * getTimeWindow. "/time_group/time60".split("/") gives "", "time_group" and "time60", so index
	 * 2 is the time name. The dataset path "/results/A/x" gives "A" at index 2. The result's time
	 * is set to the window start.
	 */
	private SpatialVariable readResultInfo(HdfDataset dataset) throws HdfException{
		if(dataset == null) { return null; }
		SpatialVariable result = new SpatialVariable(GridDataset.fromName(dataset.getName()));
		String coordinates = dataset.getAttribute("coordinates");
		if(coordinates != null) {
			String parameterGroup = coordinates.split(":::")[1];
			TimeWindow window = getTimeWindow(parameterGroup.split("/")[2]);
			result.setDescription(dataset.getPath().split("/")[2]);
			result.setWriteInterval(window.getInterval());
			result.setTime(window.getStart().toLocalDateTime());
		}
		String unitLabel = dataset.getAttribute("units");
		if(unitLabel != null) {
			// The listed labels are assigned unit system 1 or 2 directly. Any other label is
			// looked up through Units.getUnitSystemForUnits.
			if(
				unitLabel.equalsIgnoreCase("DEGF-D")
					|| unitLabel.equalsIgnoreCase("FT/S")
					|| unitLabel.equalsIgnoreCase("MG/L")
					|| unitLabel.equalsIgnoreCase("IN HG")
					|| unitLabel.equalsIgnoreCase("LANG/MIN")
					|| unitLabel.equalsIgnoreCase("MPH")
					|| unitLabel.equalsIgnoreCase("BTU/FT2")
			) {
				result.setUnitSystem(1);
			}else if(
				unitLabel.equalsIgnoreCase("DEGC-D")
					|| unitLabel.equalsIgnoreCase("M")
					|| unitLabel.equalsIgnoreCase("M/S")
					|| unitLabel.equalsIgnoreCase("KPA")
					|| unitLabel.equalsIgnoreCase("WATT/M2")
					|| unitLabel.equalsIgnoreCase("KPH")
					|| unitLabel.equalsIgnoreCase("J/M2")
			) {
				result.setUnitSystem(2);
			}else {
				result.setUnitSystem(Units.getUnitSystemForUnits(unitLabel));
			}
		}
		return result;
	}

	/**
	 * Takes the first cached window with the variable's interval. If none is cached, it reads the
	 * variable's dataset to load one. It returns null when the variable is null, the dataset is
	 * missing, or no window is found.
	 */
	public NavigableSet<ZonedDateTime> getTimeSteps(final SpatialVariable variable){
		if(variable == null) { return null; }
		return hdfFile.execute(() -> {
			TimeWindow window = null;
			for(TimeWindow entry: this.timeWindows.values()) {
				if(entry.getInterval() == variable.getWriteInterval()) {
					window = entry;
					break;
				}
			}
			if(window == null) {
				HdfDataset dataset = hdfFile.getDataset(resultsPath(variable.getDescription(), variable.getType(), variable.getNotes()));
				if(dataset == null) { return null; }
				// The return value is discarded, because the call is made only for its side effect
				// of caching the window.
				readResultInfo(dataset);
				window = this.timeWindows.get(TimeWindow.variableNameFor(variable.getWriteInterval()));
			}
			if(window == null) { return null; }
			return window.getTimes();
		});
	}

	/**
	 * Queues the variables for writing, as {@link #queueWrite(Collection)} does.
	 */
	@Override
	public boolean write(final Collection<SpatialVariable> data) {
		return queueWrite(data);
	}

	/**
	 * Each variable is still read after an earlier one fails, and a single null row makes the
	 * whole call return false.
	 */
	public boolean fillValues(final Collection<SpatialVariable> variables){
		Boolean success = hdfFile.execute(() -> {
			float[] values;
			boolean succes = true;
			for(SpatialVariable variable : variables) {
				values = readColumn(variable);
				if(values != null) {
					variable.allocateValues(values.length);
					variable.setFloatValues(values, variable.getUnitLabel());
				}else {
					succes = false;
				}
			}
			return succes;
		});
		return success != null && success;
	}

	/**
	 * The row is countSteps - 1. With a start of 01:00, a time of 03:00 and an interval of 60 that
	 * is row 2. A time outside rows 0 to stepCount - 1 throws an HdfException inside execute.
	 */
	public float[] readColumn(final SpatialVariable variable){
		return hdfFile.execute(() -> {
			HdfDataset dataset = hdfFile.getDataset(resultsPath(variable.getDescription(), variable.getType(), variable.getNotes()));
			TimeWindow window = this.timeWindows.get(TimeWindow.variableNameFor(variable.getWriteInterval()));
			if(window == null) {//Could happen when write has not occurred in the current iteration, but data previously written are queried.
				readResultInfo(hdfFile.getDataset(resultsPath(variable.getDescription(), variable.getType(), variable.getNotes())));
				window = this.timeWindows.get(TimeWindow.variableNameFor(variable.getWriteInterval()));
			}
			long step = TimeWindow.countSteps(window.getStart(), HecTimeConverter.localToZoned(variable.getTime()), variable.getWriteInterval()) - 1;
			if(step >= 0 && step < window.getStepCount()){
				return dataset.readRow(step, dataset.getName());
			}
			throw new HdfException("Unable to read " + variable
				+ " at time " + variable.getTime()
				+ " is outside of dataset time bounds (" + window.getStart() + "-" + window.getEnd() + ")");
		});
	}

	@Override
	public float[] readSeries(final SpatialVariable variable, final ZonedDateTime startTime, final ZonedDateTime endTime){
		return hdfFile.execute(() -> {
			HdfDataset dataset = hdfFile.getDataset(resultsPath(variable.getDescription(), variable.getType(), variable.getNotes()));
			TimeWindow window = this.timeWindows.get(TimeWindow.variableNameFor(variable.getWriteInterval()));
			if(window == null) {//Could happen when write has not occurred in the current iteration, but data previously written are queried.
				readResultInfo(hdfFile.getDataset(resultsPath(variable.getDescription(), variable.getType(), variable.getNotes())));
				window = this.timeWindows.get(TimeWindow.variableNameFor(variable.getWriteInterval()));

			}
			long startStep = 0, endStep = 0, stepCount = 1;
			if(window != null) {
				startStep = TimeWindow.countSteps(window.getStart(), startTime, variable.getWriteInterval()) - 1;
				endStep = TimeWindow.countSteps(window.getStart(), endTime, variable.getWriteInterval()) - 1;
				stepCount = window.getStepCount();
			}
			if(startStep >= 0 && startStep < stepCount){
				return dataset.readRange(startStep, endStep, dataset.getName());
			}

			throw new HdfException("Unable to read " + variable
				+ " at time " + variable.getTime()
				+ " is outside of dataset time bounds (" + window.getStart() + "-" + window.getEnd() + ")");
		});
	}

	@Override
	public void close() {
		// The stop task waits behind every write already queued. join waits for them, and only
		// then is the file closed. If no thread was started, the file closes at once.
		writeBatch = null;
		writeQueue.add(() -> queueRunning = false);
		final Thread thread;
		synchronized(this) {
			thread = writerThread;
		}
		if(thread != null) {
			try {
				thread.join();
			} catch(InterruptedException e) {
				// The interrupt flag is restored, and the file is still closed.
				Thread.currentThread().interrupt();
			}
		}
		hdfFile.close();
	}
}
