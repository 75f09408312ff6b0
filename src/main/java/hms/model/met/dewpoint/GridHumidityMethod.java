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
import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.met.MetInput;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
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
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Dew point method that samples relative humidity from a gridded series named by series. Stations
 * with affected basins get the average of the basin values; stations without basins are sampled at
 * their own location cell. Grid lookups are shifted by timeOffset steps.
 */
public class GridHumidityMethod extends AbstractDewPointMethod implements MetInput {

    /**
     * Starts as NONE. Its recordCount supplies timeOffset in refreshIntervals.
     */
    private GridTimeMode mode;

    /** Offset in timesteps applied when fetching grids. */
    private int timeOffset;
    private String series;
    private HumidityGridListener seriesListener;
    private ModelConfig config;
    /**
     * Per-element values for the step held in config. configFor clears it whenever the step
     * changes, and clearCachedData also empties it.
     */
    private final Map<SpatialElement, Double> valueCache = new HashMap<>();
    /**
     * Volatile so the unsynchronized read in getIndexCache sees an instance stored by another
     * thread.
     */
    private volatile GeometryIndexCache indexCache;

    /**
     * Guards series. Group members are notified only after it is released.
     */
    private final ReentrantLock lock = new ReentrantLock();

    GridHumidityMethod(MeteorologicModel mm) {
        super(mm);
        series = "";
        seriesListener = null;
        mode = GridTimeMode.of(TimeSeriesDataType.NONE);
    }

    /**
     * Binds a new listener for the copied name instead of sharing the source method's listener.
     */
    GridHumidityMethod(GridHumidityMethod method, MeteorologicModel mm) {
        super(method, mm);
        // Setup transient data
        series = method.getSeriesName();
        bindSeries(series);
        mode = method.mode;
    }

    /** Invalidates cached data. */
    @Override
    public void clearCachedData() {
        super.clearCachedData();
        if (indexCache != null) {
            indexCache.invalidate();
        }
        valueCache.clear();
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.GRID_HUMIDITY;
    }

    @Override
    public boolean isTemporal() {
        return false;
    }

    @Override
    public boolean isGridded() {
        return true;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.RELATIVE_HUMIDITY;
    }

    /** Creates a GridHumidity. */
    @Override
    public DewPointData createDewPointData(MetRecord record) {
        DewPointData mData = new GridHumidity(record, getInterval());
        mData.applySettings(getModelSettings());
        return mData;
    }

    /**
     * Creates a copied GridHumidity.
     */
    @Override
    public DewPointData copyDewPointData(DewPointData source, MetRecord data) {
        DewPointData mNew = new GridHumidity(source, data);
        mNew.applySettings(getModelSettings());
        return mNew;
    }

    /**
     * Counts the data errors for the stations using this method.
     *
     * @param stations The MetRecord stations requesting
     * humidity computations using this method.
     */
    @Override
    public int countErrors(List<? extends MetRecord> stations) {

        int errors = 0;

        String seriesName = getSeriesName();

        if (seriesName == null || seriesName.length() == 0) {
            Object[] args = { };
            if (isRequired()) {
                errors++;
                postMessage(24750, args,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                postMessage(24750, args,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        } else {
            // Check that (required) grid data is set
            GridDataSet gridData = getGridData();
            if (gridData == null) {
                errors++;
                Object[] args = { seriesName };
                postMessage(24751, args,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                // Check that source grid CRS is set
                if (!gridData.hasCoordinateSystem()) {
                    postStatus(
                        gridData.getStatus(),
                        ErrorDestination.DISPLAYLIST);
                    errors++;
                    Object[] args = { seriesName };
                    postMessage(24752,
                        args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                }

            }
        }

        return errors + super.countErrors(stations);
    }

    private boolean isRequired() {
        return getModel().isDewPointRequired();
    }

    /**
     * Sets the time offset for humidity grids.
     */
    @Override
    public void refreshIntervals(List<? extends MetRecord> mStations) {
        super.refreshIntervals(mStations);
        // The offset equals the record count. For example, a count of 2 makes the step starting at
        // T read the grid of ts.offset(2).
        timeOffset = countRecords();
        notifyIntervalsChanged();
    }

    /**
     * Computes the humidity series of the met stations from the grid data.
     *
     * @param allStations All met records.
     * @param runId The run ID currently in operation.
     * @param measureList The current measure list, INPUT / ALL.
     */
    @Override
    public void applyToStations(
        List<? extends MetRecord> allStations,
        String runId,
        Set<Measure> measureList) {

        // Build a list of all MetRecords using this method and the current measure
        List<MetRecord> mStations;
        // When the measure list holds this method's data source, every station is processed, not
        // only those using this method.
        if (measureList.contains(getDataSource())) {
            mStations = new ArrayList<>(allStations);
        } else {
            // List only stations using this method
            mStations = stationsUsingMethod(allStations);
        }

        if (mStations.isEmpty()) {
            return;
        }

        // Run configuration
        AbstractComputeRun mr = getRun();
        ZonedDateTime emt = mr.getSimStart();

        // Nothing is stored when the cutoff lies after the last data time of all selected
        // stations.
        if (emt != null && emt.isAfter(getLastDataTime(mStations))) {
            return;
        }

        // Store data for each met station
        List<BasinSeriesEntry> entries = new ArrayList<>();
        List<MetRecord> tempStations = new ArrayList<>();
        for (MetRecord station : mStations) {

            tempStations.clear();
            tempStations.add(station);

            // Same cutoff test per station, so a station without data up to the cutoff gets no
            // entry.
            if (emt != null && emt.isAfter(getLastDataTime(tempStations))) {
                continue;
            }

            // Find the basins affected by the station
            List<SubbasinCell> bList = findAffectedBasins(station,
                24753);

            // An empty basin list marks the entry to be sampled at the station's own location
            // below.
            entries.add(new BasinSeriesEntry(station.getDewPointData(), bList));
        }

        // Calculate the humidity for every basin for each iteration step
        GridDataSet gd = getGridData();
        // The last timestep
        LocalDateTime dt = mr.getEndTime();

        // Covers steps from the run's first step up to, but not including, one starting at the
        // last time.
        for (TimeStep ts = TimeStep.first(mr); ts.getStart().isBefore(dt);
            ts = ts.next()) {

            // Grid at the offset time step
            TimeStep gts = ts.offset(timeOffset);

            FloatGrid grid = gd.getGrid(gts.getStart(), gts.getEnd(), 2);
            double v;
            if (grid != null) {

                // A local config keyed to the offset step's times. The shared config and
                // valueCache used by configFor are left untouched.
                ModelConfig config = ModelConfig.builder().grid(grid).start(gts.getStart())
                    .end(gts.getEnd()).build();

                for (BasinSeriesEntry entry : entries) {
                    if (!entry.basins.isEmpty()) {

                        double[] vals = new double[entry.basins.size()];
                        for (int i = 0; i < entry.basins.size(); i++) {
                            int[] indices =
                                getIndexCache().getIndices(
                                    entry.basins.get(i).getElement());
                            // vals follows the order of entry.basins, so averageOver pairs each
                            // value with its basin.
                            vals[i] = config.valueAt(indices);
                        }

                        // Compute
                        v = averageOver(entry.basins, vals).getValue();
                    } else {
                        SpatialElement el =
                            entry.data.getRecord().getElement();

                        // An element without grid geometry cannot be located on the grid. The step
                        // gets the missing-value marker, and the error is posted again for every
                        // step.
                        if (!el.hasGridGeometry()) {
                            Object[] args = { el.getOwner().getName() };
                            postMessage(24754,
                                args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            entry.data.getSeries().setValue(
                                ts, -3.4028234663852886E38);
                            continue;
                        }

                        int[] indices = getIndexCache().getIndices(el);
                        v = config.valueAt(indices);
                    }

                    // Store data to the holding array
                    entry.data.getSeries().setValue(ts, v);
                }

            } else {
                // Fill with missing values
                for (BasinSeriesEntry entry : entries) {
                    // No grid for this step: every entry still gets a value, the missing-value
                    // marker, so each series holds one value per step.
                    entry.data.getSeries().setValue(
                        ts, -3.4028234663852886E38);
                }
            }
        }

        // Calculate metrics and store to MetRecords
        for (BasinSeriesEntry entry : entries) {
            // The series is written only after every step has been filled.
            entry.data.getSeries().complete();

            // Flag data with errors
            if (entry.data.getSeries().hasMissingValues()) {
                entry.data.setErrorFlag(true);
            }
        }
    }

    /**
     * Get the combined value for an element at a time step.
     *
     * @param e The element.
     * @param ts The time step.
     * @return The combined value.
     */
    @Override
    public double getCombinedHumidity(SpatialElement e, TimeStep ts) {

        // Gridded humidity combined with the model's base value for the same element and step.
        double hv = computeHumidity(e, ts);
        double ih = getModel().temperatureAt(e, ts);

        return Psychrometrics.dewPointFromHumidity(hv, ih);
    }


    @Override
    public double[] combineHumidities(SpatialElement[] els, TimeStep ts) {

        // Both arrays line up with els by index. The loop reads one base value per element.
        double[] hv = computeHumidityArray(els, ts);

        double[] fhv = getModel().getTemperatureModel().getTemperatures(els, ts);

        double[] bts = new double[els.length];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = Psychrometrics.dewPointFromHumidity(hv[i], fhv[i]);
        }

        return bts;
    }

    /**
     * Get the humidity for an element at a time step.
     *
     * @param e The element.
     * @param ts The time step.
     * @return The humidity.
     */
    @Override
    public double computeHumidity(SpatialElement e, TimeStep ts) {

        // Station elements with their own values return them directly, bypassing both the grid and
        // valueCache.
        DewPointData humidityData = findData(
            e.getOwner().getName());

        // Use the station's own values where available
        if (e.isStationElement() && humidityData.hasValues()) {
            return humidityData.getValue(ts);
        }

        // configFor runs before the cache check so that a step change clears valueCache first.
        // Otherwise values from the previous step would be returned.
        ModelConfig config = configFor(ts);
        if (valueCache.containsKey(e)) {
            return valueCache.get(e);
        }
        int[] indices = getIndexCache().getIndices(e);

        // Perform computations
        double humidity = config.valueAt(indices);
        valueCache.put(e, humidity);

        return humidity;
    }

    /**
     * Get the humidity for each element at a time step.
     *
     * @param e The elements.
     * @param ts The time step.
     * @return The humidities.
     */
    @Override
    public double[] computeHumidityArray(SpatialElement[] e, TimeStep ts) {

        double[] humidities = new double[e.length];
        Arrays.fill(humidities, Double.NaN);

        ModelConfig localConfig = configFor(ts);

        for (int i = 0; i < e.length; i++) {
            SpatialElement element = e[i];
            // Unlike computeHumidity, the cache is checked before station data, and station values
            // are cached too.
            if (valueCache.containsKey(element)) {
                humidities[i] = valueCache.get(element);
            } else {
                DewPointData humidityData = findData(
                    element.getOwner().getName());

                if (element.isStationElement() && humidityData.hasValues()) {
                    humidities[i] = humidityData.getValue(ts);
                } else {
                    humidities[i] = localConfig.valueAt(
                        getIndexCache().getIndices(element));
                }
                valueCache.put(element, humidities[i]);
            }
        }

        return humidities;
    }

    /**
     * Rebuilds only when the step's start or end differs, clearing valueCache. With no grid data
     * or no grid, ModelConfig.empty() is returned without being stored, so the next call tries
     * again. The stored config is keyed to ts, not the offset step.
     */
    private ModelConfig configFor(TimeStep ts) {
        // Get/Check configuration
        if (config == null || !config.getStartTime().equals(ts.getStart()) || !config.getEndTime().equals(ts.getEnd())) {
            valueCache.clear();
            GridDataSet gridData = getGridData();
            if (gridData == null) {
                return ModelConfig.empty();
            }

            // Get grid at given timestep
            // Use timestep compensated for any time offset
            TimeStep gts = ts.offset(timeOffset);
            FloatGrid grid = gridData.getGrid(gts.getStart(), gts.getEnd(), 2);
            if (grid == null) {
                return ModelConfig.empty();
            }

            // Set configuration
            config = ModelConfig.builder().grid(grid).start(ts.getStart())
                .end(ts.getEnd()).build();
        }
        return config;
    }

    /**
     * Reads the volatile field once and rebuilds when it is absent or invalid. The synchronized
     * block does not check again, so concurrent callers may each build an instance. Needs
     * getGridData() to be non-null.
     */
    private GeometryIndexCache getIndexCache() {

        GeometryIndexCache cache = indexCache;
        if (cache != null && cache.isValid()) {
            return cache;
        } else {
            synchronized (this) {
                indexCache = new GeometryIndexCache(getGridData().getGridInfo());
            }
            return indexCache;
        }
    }

    /**
     * Returns the grid data.
     *
     * @return the grid data.
     */
    GridDataSet getGridData() {
        String seriesName = getSeriesName();
        return DataStore.getInstance().getGridData(
            seriesName, DataType.HUMIDITY);
    }

    /** Get the name of the input time series. */
    @Override
    public String getSeriesName() {
        lock.lock();
        try {
            return series;
        } finally {
            lock.unlock();
        }
    }

    /** Set the label of the input time series.
     * @param newLabel The new label for the time series.
     */
    @Override
    public void setUnitsLabel(String newLabel) {
        // Names equal under DataPaths.names() return early with changed false, so no notification
        // is sent. notifySeries runs in finally after unlock, so members are called without the
        // lock held.
        boolean changed = false;
        String nameToNotifyWith = "";

        lock.lock();
        try {
            // Skip processing if the new series is the same as old one
            if (this.series != null && newLabel != null
                && (DataPaths.names()
                    .equals(this.series, newLabel))) {
                return;
            }
            this.series = newLabel;
            bindSeries(this.series);
            changed = true;
            nameToNotifyWith = this.series;
        } finally {
            lock.unlock();
            if (changed) {
                notifySeries(nameToNotifyWith);
            }
        }
    }



    private void bindSeries(String seriesName) {
        // Release the previous listener
        if (seriesListener != null) {
            seriesListener.dispose();
            seriesListener = null;
        }

        // A null or empty name, or a name with no data reference, leaves no listener bound.
        if (seriesName != null && seriesName.length() > 0) {
            DataReference dataRef = DataStore.getInstance().getReference(seriesName,
                DataType.HUMIDITY);
            if (dataRef != null) {
                seriesListener = new HumidityGridListener(this, dataRef);
            }
        }

    }

    /**
     * Counts the records corresponding to the object and option.
     *
     * @param recordText The text contained in the object line pointed to.
     * @param optionText The text contained in the option line pointed to.
     * @param type The data type.
     * @return The number of records corresponding to the object and option.
     */
    @Override
    public int countOptionRecords(String recordText, String optionText,
                                  DataType type) {
        int count = super.countOptionRecords(recordText, optionText, type);
        if (type.equals(DataType.HUMIDITY)) {
            // A record naming the current series takes the option text as the new series name and
            // counts as one record.
            if
            (DataPaths.names()
                .equals(recordText, getSeriesName())) {
                if (optionText.length() > 0) {
                    setUnitsLabel(optionText);
                } else {
                    setUnitsLabel("");
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Collects the IDs of the data series on which the method depends.
     *
     * @param cEvent The MetRecord change event.
     */
    @Override
    public void registerSeriesItems(DataChangeSet cEvent) {
        // Register the humidity time series ID, if set
        String recordID = getSeriesName();
        if (recordID != null && recordID.length() > 0) {
            cEvent.add(new DataChange(cEvent,
                                                      recordID, DataType.HUMIDITY));
        }
    }

    /**
     * Collects this method's dependent items.
     * Used when reloading data.
     *
     * @param cEvent The change event requesting MetRecords for reload.
     */
    @Override
    public void collectItems2(DataChangeSet cEvent) {
        super.collectItems2(cEvent);
        registerSeriesItems(cEvent);
    }

    /** Read configuration information from a List of ParameterLines.
     * @param inputList the input list of parameter lines.
     */
    @Override
    public void readConfig(List<ParameterLine> inputList) {

        // Events stay off while base settings, the series name and the mode are read, and are
        // turned back on at the end.
        setEventsEnabled(false);
        readBaseConfig(inputList);

        for (ParameterLine textLine : inputList) {
            if (textLine.done) {
                continue;
            }
            // Keys match ignoring case. Lines already marked done are skipped, and End stops the
            // scan.
            if (textLine.key.equalsIgnoreCase("HumidityGridName")) {
                setUnitsLabel(textLine.value);
                textLine.done = true;
            } else if (textLine.key.equalsIgnoreCase("End")) {
                textLine.done = true;
                break;
            }
        }

        // The mode is read from the whole list after the scan.
        mode = GridTimeMode.parse(inputList);

        setEventsEnabled(true);
    }

    /** Writes configuration information to the project.
     * @param out the output buffer to write to.
     * @return always zero.*/
    @Override
    public synchronized int writeConfig(PrintWriter out) {

        super.writeConfig(out);

        String ts = getSeriesName();
        if (ts != null && ts.length() > 0) {
            out.println("     Humidity Grid Name: " + ts);
        }

        mode.write(out);

        // Closes the block; readConfig stops at the End key.
        out.println("End:");
        return 0;
    }

    /**
     * Returns a filtered copy, so callers iterate without touching the member list.
     */
    private synchronized List<HumidityGroupMember> getHumidityMembers() {
        List<HumidityGroupMember> mtGroupMembers = new ArrayList<>();
        for (MetGroupMember bmgm : getGroupMembers()) {
            if (bmgm instanceof HumidityGroupMember) {
                mtGroupMembers.add((HumidityGroupMember) bmgm);
            }
        }
        return mtGroupMembers;
    }

    /**
     * Informs attached group members that the time series name has changed. Called outside of the lock.
     *
     * @param newName the new series name.
     */
    private void notifySeries(String newName) {
        markChanged();

        for (HumidityGroupMember member : getHumidityMembers()) {
            member.onSeriesChanged(newName);
        }
    }

    /**
     * Informs attached group members that the aggregation mode has changed.
     */
    private void notifyModeChanged() {
        markChanged();

        for (HumidityGroupMember member : getHumidityMembers()) {
            member.onModeChanged(mode);
        }
    }


    /**
     * Sets the gridded input time series name.
     * Notifies attached group members.
     *
     * @param newName the new name to set.
     */
    @Override
    public void setSeriesName(String newName) {
        setUnitsLabel(newName);
    }

    /** Get the label for the method. */
    @Override
    public String getLabel() {
        return getSeriesName();
    }

    /** Get the data type of the method. */
    @Override
    public DataType getDataType() {
        return DataType.HUMIDITY;
    }

    @Override
    public TimeSeriesDataType getMode() {
        return mode.getType();
    }

    /** Compute the number of records. */
    @Override
    public synchronized int countRecords() {
        // Depends on both the run and the current grid data.
        return mode.offsetMinutes(getRun(), getGridData());
    }

    /** Get the time of the last data record. */
    @Override
    public LocalDateTime getEndTime() {
        return getGridData().getLatestTime().toLocalDateTime();
    }

    /** Count errors for the basin elements using this method. */
    @Override
    public int countBasinErrors(List<BasinElement> elements) {
        return 0;
    }

    /** Not used by this method. */
    @Override
    public void setTimeOffset(int offset) {
    }

    /** Set the aggregation mode and time series type. */
    @Override
    public synchronized void setMode(GridTimeMode newMode) {

        // Do nothing if the new mode is the same as the old one
        if (mode.equals(newMode)) {
            return;
        }

        // Store mode
        mode = newMode;

        // Notify attached group members
        notifyModeChanged();
    }
}
