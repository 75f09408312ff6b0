/*
 * Supplies dew point values to the meteorologic model by sampling a named gridded data set from
 * the DataStore. It either fills whole result series for records in applyToStations or answers
 * per-element queries on demand. Each step's grid is read at the step shifted by the offset that
 * the GridTimeMode gives, and is held in cachedGrid together with a per-element value cache that
 * is cleared when the step changes. Grid cell indices come from a lazily built GeometryIndexCache.
 * Changing the name, which is guarded by a lock, re-attaches a DewPointGridListener and notifies
 * the group's DewPointGridHolder members.
 */
package hms.model.met.dewpoint;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.SpatialElement;
import hms.model.GeometryIndexCache;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.ModelConfig;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.met.MetGroupMember;
import hms.model.met.MetInput;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Title: DewPointGrid
 * </p>
 * 
 * <p>
 * Description: Dew point method that samples dew point values from a gridded data set.
 * </p>
 * 
 */
public class DewPointGrid extends AbstractDewPointMethod implements MetInput {
	/**
	 * Time-alignment setting; getTimeOffset derives the offset from it, and it is parsed and
	 * written with the config.
	 */
	private GridTimeMode mode;
	/**
	 * Offset applied when reading grids; it is assigned only in refreshIntervals, so it stays 0
	 * until that runs.
	 */
	private int timeOffset;
	/**
	 * Name of the grid data set, read and written under nameLock; an empty name means no grid is
	 * chosen.
	 */
	private String gridName;
	/**
	 * Grid for the last step read, keyed by the unshifted step start and end; gridAt and
	 * applyToStations replace it.
	 */
	private ModelConfig cachedGrid;
	/**
	 * Sampled values for the step held in cachedGrid, keyed by element; it must be cleared
	 * whenever cachedGrid moves to another step, or values from the old step would be returned.
	 */
	private final Map<SpatialElement, Double> valueCache = new HashMap<>();
	/**
	 * Volatile so the unsynchronized read in getSampler sees a sampler built by another thread.
	 */
	private volatile GeometryIndexCache sampler;
	/**
	 * Watches the DataReference of the current grid; replaced in reloadGrid.
	 */
	private DewPointGridListener listener;
	private final ReentrantLock nameLock = new ReentrantLock();

	DewPointGrid(final MeteorologicModel model) {
		super(model);
		this.gridName = "";
		this.listener = null;
		this.mode = GridTimeMode.of(TimeSeriesDataType.NONE);
	}

	DewPointGrid(final DewPointGrid copy, final MeteorologicModel model) {
		super(copy, model);
		// Takes the copy's current name and attaches a new listener for it, so the two objects do
		// not share a listener.
		this.gridName = copy.getLabel();
		this.reloadGrid(this.gridName);
		this.mode = copy.mode;
	}

	@Override
	public void dispose3() {
		super.dispose3();
		// An invalidated sampler is rebuilt on the next getSampler call.
		if (this.sampler != null) {
			this.sampler.invalidate();
		}
		this.valueCache.clear();
	}

	@Override
	public DewPointMethod getMethodType() {
		return DewPointMethod.GRID_DEW_POINT;
	}

	@Override
	public boolean getParent() {
		return false;
	}

	@Override
	public boolean dispose() {
		return true;
	}

	@Override
	public MetricType getMetric() {
		return MetricType.DEW_POINT;
	}

	@Override
	public DewPointData createDewPointData(final MetRecord met) {
		final DewPointData data = new GridDewPointData(met, this.getInterval());
		data.setUnitSystem(this.getUnitSystem());
		return data;
	}

	@Override
	public DewPointData copyDewPointData(final DewPointData copy, final MetRecord met) {
		final DewPointData data = new GridDewPointData(copy, met);
		data.copyUnitSystem(met.getUnitSystem());
		return data;
	}

	@Override
	public int countErrors(final List<? extends MetRecord> selMet) {
		int count = 0;
		final String gName = this.getLabel();
		if (gName == null || gName.length() == 0) {
			count++;
			this.postMessage(24600, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			final GridDataSet grid = this.getGridData();
			if (grid == null) {
				count++;
				this.postMessage(24601, new Object[] { gName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else if (!grid.isValid()) {
				this.postMessages(grid.getMessages(), ErrorDestination.DISPLAYLIST);
				count++;
				this.postMessage(24602, new Object[] { gName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		count += super.countErrors(selMet);
		return count;
	}

	@Override
	public void refreshIntervals(final List<? extends MetRecord> selectedMet) {
		super.refreshIntervals(selectedMet);
		this.timeOffset = this.getTimeOffset();
		this.refreshTimeWindow();
	}

	@Override
	public void applyToStations(final List<? extends MetRecord> recs, final String model, final Set<Measure> timeSeries) {
		// When the time series set includes this method's measure every record is kept; otherwise
		// only the records that filterRecords returns are kept.
		final List<MetRecord> filteredRecords = (List<MetRecord>) (timeSeries.contains(this.getMeasure()) ? new ArrayList(recs) : this.filterRecords(recs));
		if (filteredRecords.isEmpty()) {
			return;
		}
		final AbstractComputeRun theRun = this.getComputeRun();
		final ZonedDateTime simStart = theRun.getSimStart();
		// The whole call ends early when the run starts after the last time of all records; the
		// loop below repeats the test for each record.
		if (simStart != null && simStart.isAfter(this.getLastTime(filteredRecords))) {
			return;
		}
		final List<SubbasinEntry> elemList = new ArrayList<SubbasinEntry>();
		final List<MetRecord> recordList = new ArrayList<MetRecord>();
		for (final MetRecord rec : filteredRecords) {
			recordList.clear();
			recordList.add(rec);
			if (simStart != null && simStart.isAfter(this.getLastTime(recordList))) {
				continue;
			}
			// An empty subbasin list means the record is sampled at its own location below.
			final List<SubbasinCell> components = this.findSubbasins(rec, 24603);
			elemList.add(new SubbasinEntry(rec.getDewPointData(), components));
		}
		final GridDataSet grid = this.getGridData();
		final LocalDateTime endTime = theRun.getEndTime();
		// Steps run from the run's first step and stop at the first step that does not start
		// before the end time.
		for (TimeStep ts = TimeStep.first(theRun); ts.getStart().isBefore(endTime); ts = ts.next()) {
			// the grid is read at the step shifted by the configured time offset
			final TimeStep runTS = ts.shift(this.timeOffset);
			final FloatGrid gridSnapshot = grid.getGrid(runTS.getStart(), runTS.getEnd(), 2);
			if (gridSnapshot != null) {
				// Keyed to the unshifted step, as gridAt keys it, so a later gridAt call for the
				// same step reuses this grid; the values cached for the previous step are dropped.
				this.cachedGrid = ModelConfig.builder().grid(gridSnapshot).start(ts.getStart()).end(ts.getEnd()).build();
				this.valueCache.clear();
			} else {
				// no grid for this step: store the missing value marker
				for (final SubbasinEntry entry : elemList) {
					entry.element.getResults().setValue(ts, -3.4028234663852886E38);
				}
				continue;
			}
			for (final SubbasinEntry elem : elemList) {
				double val;
				// Records without subbasins take the single cell under their element, which needs
				// a location.
				if (elem.basins.isEmpty()) {
					final SpatialElement element = elem.element.getRecord().getElement();
					if (!element.hasLocation()) {
						this.postMessage(24604, new Object[] { element.getSource().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						elem.element.getResults().setValue(ts, -3.4028234663852886E38);
						continue;
					}
					final int[] indices = this.getSampler().getIndices(element);
					val = this.cachedGrid.valueAt(indices);
				} else {
					// With subbasins, one cell value is read per basin, in list order, and
					// spatialAverage combines them.
					final double[] vals = new double[elem.basins.size()];
					for (int i = 0; i < elem.basins.size(); ++i) {
						final SpatialElement element2 = elem.basins.get(i).getElement();
						final int[] indices2 = this.getSampler().getIndices(element2);
						vals[i] = this.cachedGrid.valueAt(indices2);
					}
					val = this.spatialAverage(elem.basins, vals).getValue();
				}
				elem.element.getResults().setValue(ts, val);
			}
		}
		for (final SubbasinEntry entry2 : elemList) {
			// Finalizes each result series after all steps; any missing-value marker left in it
			// flags the data as missing.
			entry2.element.getResults().complete();
			if (entry2.element.getResults().hasMissingValues()) {
				entry2.element.setMissingData(true);
			}
		}
	}

	@Override
	public double getCombinedHumidity(final SpatialElement element, final TimeStep ts) {
		final DewPointData data = this.findData(element.getSource().getName());
		if (element.isStation() && data.isComputed()) {
			return data.valueAt(ts);
		}
		// gridAt must run before the cache lookup, because it clears the cache when ts differs
		// from the cached step, so the lookup cannot see a value from another step.
		final ModelConfig config = this.gridAt(ts);
		if (this.valueCache.containsKey(element)) {
			return this.valueCache.get(element);
		}
		final int[] indices = this.getSampler().getIndices(element);
		final double result = config.valueAt(indices);
		this.valueCache.put(element, result);
		return result;
	}

	@Override
	public double[] combineHumidities(final SpatialElement[] elems, final TimeStep ts) {
		final double[] result = new double[elems.length];
		Arrays.fill(result, Double.NaN);
		final ModelConfig config = this.gridAt(ts);
		for (int i = 0; i < elems.length; ++i) {
			final SpatialElement element = elems[i];
			if (this.valueCache.containsKey(element)) {
				result[i] = this.valueCache.get(element);
			} else {
				final DewPointData data = this.findData(element.getSource().getName());
				if (element.isStation() && data.isComputed()) {
					result[i] = data.valueAt(ts);
				} else {
					final int[] indices = this.getSampler().getIndices(element);
					result[i] = config.valueAt(indices);
				}
				this.valueCache.put(element, result[i]);
			}
		}
		return result;
	}

	/**
	 * Reuses cachedGrid when its start and end equal the step's; otherwise it clears the value
	 * cache and reads the grid at the step shifted by timeOffset. With no grid set or no data for
	 * the step, it returns ModelConfig.empty() and leaves cachedGrid as it was, so the next call
	 * tries the read again.
	 */
	private ModelConfig gridAt(final TimeStep ts) {
		if (this.cachedGrid == null || !this.cachedGrid.getStart().equals(ts.getStart()) || !this.cachedGrid.getEnd().equals(ts.getEnd())) {
			this.valueCache.clear();
			final GridDataSet grid = this.getGridData();
			if (grid == null) {
				return ModelConfig.empty();
			}
			final TimeStep runTS = ts.shift(this.timeOffset);
			final FloatGrid gridSnapshot = grid.getGrid(runTS.getStart(), runTS.getEnd(), 2);
			if (gridSnapshot == null) {
				return ModelConfig.empty();
			}
			this.cachedGrid = ModelConfig.builder().grid(gridSnapshot).start(ts.getStart()).end(ts.getEnd()).build();
		}
		return this.cachedGrid;
	}

	@Override
	public double computeHumidity(final SpatialElement element, final TimeStep ts) {
		final double tValue = this.getCombinedHumidity(element, ts);
		final double sValue = this.getModel().getTemperature(element, ts);
		return Psychrometrics.humidityFromDewPoint(tValue, sValue);
	}

	@Override
	public double[] computeHumidityArray(final SpatialElement[] elems, final TimeStep ts) {
		final double[] tVals = this.combineHumidities(elems, ts);
		final double[] sVals = this.getModel().getTemperatureModel().getTemperatures(elems, ts);
		final double[] hVals = new double[elems.length];
		for (int i = 0; i < hVals.length; ++i) {
			hVals[i] = Psychrometrics.humidityFromDewPoint(tVals[i], sVals[i]);
		}
		return hVals;
	}

	@Override
	public synchronized void setMode(final GridTimeMode mode) {
		// An equal mode returns without marking the method modified or notifying holders.
		if (this.mode.equals(mode)) {
			return;
		}
		this.mode = mode;
		this.notifyModeChanged();
	}

	@Override
	public TimeSeriesDataType getMode() {
		return this.mode.getType();
	}

	@Override
	public synchronized int getTimeOffset() {
		return this.mode.getOffset(this.getComputeRun(), this.getGridData());
	}

	@Override
	public void setTimeOffset(final int offset) {
	}

	@Override
	public LocalDateTime getStartTime() {
		final ZonedDateTime start = this.getGridData().getStartTime();
		return start.toLocalDateTime();
	}

	/**
	 * Returns the existing sampler while it is valid; otherwise it builds one from the current
	 * grid's definition under the object's lock.
	 */
	private GeometryIndexCache getSampler() {
		GeometryIndexCache cache = this.sampler;
		if (cache != null && cache.isValid()) {
			return cache;
		}
		synchronized (this) {
			this.sampler = new GeometryIndexCache(this.getGridData().getGridDefinition());
		}
		return this.sampler;
	}

	/**
	 * Looks up the grid by the current name on each call, so a renamed or reloaded data set is
	 * seen without any caching here.
	 */
	GridDataSet getGridData() {
		final String lname = this.getLabel();
		return DataStore.getInstance().getGridData(lname, DataType.TEMPERATURE);
	}

	@Override
	public String getLabel() {
		this.nameLock.lock();
		try {
			return this.gridName;
		} finally {
			this.nameLock.unlock();
		}
	}

	@Override
	public void setLabel(final String name) {
		boolean changed = false;
		String newName = "";
		this.nameLock.lock();
		try {
			if (this.gridName != null && name != null && DataPaths.nameMatcher().equals(this.gridName, name)) {
				return;
			}
			this.gridName = name;
			this.reloadGrid(this.gridName);
			changed = true;
			newName = this.gridName;
		} finally {
			this.nameLock.unlock();
			if (changed) {
				this.notifyGridChanged(newName);
			}
		}
	}

	@Override
	public void setSourceName(final String path) {
		this.setLabel(path);
	}

	@Override
	public String getSourceName() {
		return this.getLabel();
	}

	@Override
	public DataType getVariableType() {
		return DataType.TEMPERATURE;
	}

	private void reloadGrid(final String name) {
		// The previous listener is detached first, so at most one listener watches a grid for this
		// object.
		if (this.listener != null) {
			this.listener.detach();
			this.listener = null;
		}
		// No listener is attached when the name is empty or the store has no reference for it.
		if (name != null && name.length() > 0) {
			final DataStore store = DataStore.getInstance();
			final DataReference ref = store.getReference(name, DataType.TEMPERATURE);
			if (ref != null) {
				this.listener = new DewPointGridListener(this, ref);
			}
		}
	}

	@Override
	public int applyDataSet(final String memberName, final String newLabel, final DataType type) {
		int result = super.applyDataSet(memberName, newLabel, type);
		if (type.equals(DataType.TEMPERATURE) && DataPaths.nameMatcher().equals(memberName, this.getLabel())) {
			if (newLabel.length() > 0) {
				this.setLabel(newLabel);
			} else {
				this.setLabel("");
			}
			++result;
		}
		return result;
	}

	@Override
	public void collectItems(final DataChangeSet changes) {
		final String lname = this.getLabel();
		if (lname != null && lname.length() > 0) {
			changes.add(new DataChange(changes, lname, DataType.TEMPERATURE));
		}
	}

	@Override
	public void collectItems2(final DataChangeSet changes) {
		super.collectItems2(changes);
		this.collectItems(changes);
	}

	@Override
	public void readConfig(final List<ParameterLine> list) {
		this.setReady(false);
		this.readCommon(list);
		for (final ParameterLine line : list) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("DewPointGridName")) {
				this.setLabel(line.value);
				line.done = true;
			} else if (line.key.equalsIgnoreCase("End")) {
				line.done = true;
				break;
			}
		}
		this.mode = GridTimeMode.parse(list);
		this.setReady(true);
	}

	@Override
	public synchronized int writeConfig(final PrintWriter configOut) {
		super.writeConfig(configOut);
		final String lname = this.getLabel();
		if (lname != null && lname.length() > 0) {
			configOut.println("     Dew Point Grid Name: " + lname);
		}
		this.mode.write(configOut);
		configOut.println("End:");
		return 0;
	}

	@Override
	public int countUnmatched(final List<BasinElement> elements) {
		return 0;
	}

	/**
	 * Returns a new list of the group members that are DewPointGridHolder instances, so
	 * notification iterates a snapshot taken under the object's lock.
	 */
	private synchronized List<DewPointGridHolder> getObservers() {
		final List<DewPointGridHolder> result = new ArrayList<DewPointGridHolder>();
		for (final MetGroupMember member : this.getMembers()) {
			if (member instanceof DewPointGridHolder) {
				result.add((DewPointGridHolder) member);
			}
		}
		return result;
	}

	private void notifyGridChanged(final String newName) {
		// Marks the method modified before telling each holder the new name.
		this.markModified();
		for (final DewPointGridHolder holder : this.getObservers()) {
			holder.onGridNameChanged(newName);
		}
	}

	private void notifyModeChanged() {
		this.markModified();
		for (final DewPointGridHolder holder : this.getObservers()) {
			holder.onModeChanged(this.mode);
		}
	}
}
