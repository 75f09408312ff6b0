/*
 * Supplies wind speed from a named gridded data set in the shared DataStore. The grid name is
 * guarded by lock8 and followed by a GridNameListener, and grid observers among the children are
 * told of name and mode changes. applyRecords computes every affected record's series over the
 * whole run. It averages grid cells per subbasin or uses the element's own cells. valueAt and
 * valuesAt answer single steps on demand through onUpdate, which keeps the grid of the current
 * step and an element cache of m/s values. Grid indices come from a lazily built
 * GeometryIndexCache over the data set's grid definition.
 */
package hms.model.met.wind;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.ParameterKind;
import hms.grid.FloatGrid;
import hms.model.SpatialElement;
import hms.model.GeometryIndexCache;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.ModelConfig;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.Measure;
import hms.model.met.MetGroupMember;
import hms.model.met.MetInput;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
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

public class WindGridMet extends WindSpeedController implements MetInput {

    /**
     * Time series selection parsed in readParameters and written back out, and it resolves the
     * time offset.
     */
    private GridTimeMode mode;
    /**
     * Refreshed in afterUpdate and applied through TimeStep.shift whenever a grid is fetched for a
     * step.
     */
    private int timeOffset;
    private String gridName;
    /**
     * Null when there is no grid name or the store has no reference for it.
     */
    private GridNameListener listener;
    /**
     * Guards gridName and the listener replacement done under it.
     */
    private final ReentrantLock lock8 = new ReentrantLock();
    /**
     * Grid of the step last served, with bounds that onUpdate compares against the requested step.
     * applyRecords stores shifted bounds instead, so with a nonzero offset the next onUpdate
     * fetches again.
     */
    private ModelConfig currentGrid;
    /**
     * Values in m/s for currentGrid only, and cleared whenever currentGrid is replaced and on
     * release.
     */
    private final Map<SpatialElement, Double> cache = new HashMap<>();
    /**
     * Volatile because interpolator() reads it without taking a lock.
     */
    private volatile GeometryIndexCache interpolator;

    WindGridMet(MeteorologicModel owner) {
        super(owner);
        this.gridName = "";
        this.listener = null;
        // A new controller starts with an empty name, no listener and mode NONE.
        this.mode = GridTimeMode.of(TimeSeriesDataType.NONE);
    }

    WindGridMet(WindGridMet source, MeteorologicModel owner) {
        super(source, owner);
        this.gridName = source.getGridName();
        // The copy gets its own listener on the same grid.
        rebuildListener(gridName);
        this.mode = source.mode;
    }

    @Override
    public void release() {
        super.release();
        if (this.interpolator != null) {
            // Invalidating makes the next interpolator() call rebuild its index cache.
            this.interpolator.invalidate();
        }
        this.cache.clear();
    }

    /**
     * Stops following the grid before the group lets go of its members. release() keeps the
     * listener, as it only drops what was cached for the last setting.
     */
    @Override
    public void dispose3() {
        this.lock8.lock();
        try {
            // A null target releases the listener and leaves none, and this is done under lock8
            // like setName.
            rebuildListener(null);
        } finally {
            this.lock8.unlock();
        }
        super.dispose3();
    }

    @Override
    public WindSpeedMethod getMethod() { return WindSpeedMethod.GRID_WIND; }

    @Override
    public boolean isGageBased() { return false; }

    @Override
    public boolean isGridBased() { return true; }

    @Override
    public WindMethodBase createElement(MetRecord record) {
        // Each record's state keeps its own series.
        WindMethodBase impl = new hms.model.met.wind.GridWindState(
                record, getDepthCount());
        // Each record's state keeps its own series.
        return impl;
    }

    @Override
    public WindMethodBase copyElement(WindComponent source, MetRecord target) {
        WindMethodBase copy = new hms.model.met.wind.GridWindState(source, target);
        copy.setLoading(target.isActive());
        return copy;
    }

    @Override
    public int sumElementCounts(List<? extends MetRecord> records) {
        int count = 0;
        String name = getGridName();
        // At most one error is counted here, for an empty name, an unknown data set or an invalid
        // one, before the base count is added. For example, a named but absent data set gives 1
        // plus the base count.
        if ((name == null) || (name.length() == 0)) {
            postMessage(24500, new Object[]{}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            count += 1;
        } else {
            GridDataSet grid = findSeries();
            if (grid == null) {
                count += 1;
                postMessage(24501, new Object[]{name}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            } else if (!grid.isValid()) {
                // The data set's own errors are posted before the summary message.
                postMessages(grid.getErrors(), ErrorDestination.DISPLAYLIST);
                count += 1;
                postMessage(24502, new Object[]{name}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }
        return count + super.sumElementCounts(records);
    }

    @Override
    public void afterUpdate(List<? extends MetRecord> records) {
        super.afterUpdate(records);
        // Resolved once per update so the per-step loops reuse it.
        this.timeOffset = getTimeOffset();
        refreshObservers();
    }

    @Override
    public void applyRecords(List<? extends MetRecord> records,
                         String target,
                         Set<Measure> measures) {
        List<MetRecord> filtered;
        // If the measures include this grid's data source, every record is recomputed. Otherwise
        // only the records filterComponents selects are recomputed.
        if (measures.contains(getDataSource())) {
            filtered = new ArrayList<>(records);
        } else {
            filtered = new ArrayList<>(filterComponents(records));
        }

        if (filtered.isEmpty()) {
            return;
        }

        AbstractComputeRun run = getRun();
        ZonedDateTime simStart = run.getSimStart();
        if (simStart != null) {
            // Same skip rule as the gage controller: a simulation start later than the newest
            // modification means nothing needs recomputing.
            if (simStart.isAfter(computeLastModifiedTime(filtered))) {
                return;
            }
        }

        List<WindSourceBinding> sources = new java.util.ArrayList<>();
        List<MetRecord> chunk = new ArrayList<>();
        for (MetRecord record : filtered) {
            chunk.clear();
            chunk.add(record);
            if (simStart != null) {
                if (simStart.isAfter(computeLastModifiedTime(chunk))) {
                    continue;
                }
            }

            // Subbasin cells for the record, and 24503 is the message used if they cannot be
            // obtained.
            List<SubbasinCell> sub = getBasinsOrFail(record, 24503);
            WindMethodBase remote = (WindMethodBase) record.getWindModel();
            sources.add(new WindSourceBinding(remote, sub));
        }
        GridDataSet series = findSeries();
        LocalDateTime finish = run.getEndTime();

        // Walks every step from the run's start up to, but not including, the run's end time.
        for (TimeStep t = TimeStep.of(run); t.getTime().isBefore(finish)
                ; t = t.next()) {
            // The grid is read at the offset time while the value is stored at the unshifted step
            // t.
            TimeStep timeOff = t.shift(timeOffset);
            FloatGrid grid = series.getGrid(timeOff.getTime(), timeOff.getEnd()
                    , 2);
            if (grid == null) {
                for (WindSourceBinding state : sources) {
                    ManagedTimeSeries all = state.method.getSeries();
                    // With no grid for this step, every bound series gets this constant at t.
                    all.setEndValue(t, -3.4028234663852886E38);
                }
            } else {
                // Element values cached for an earlier grid no longer apply.
                this.cache.clear();
                this.currentGrid = ModelConfig.builder().grid(grid)
                        .start(timeOff.getTime()).end(timeOff.getEnd())
                        .build();
                for (WindSourceBinding link : sources) {
                    final double value;
                    // With cells, each cell's geometry is mapped to a grid index and the cell
                    // values are combined by weightedAverage. For example, two cells reading 20
                    // and 30 give their weighted mean.
                    if (!link.sources.isEmpty()) {
                        double[] vals = new double[link.sources.size()];
                        for (int i = 0; i < link.sources.size(); i++) {
                            int[] theIndex = interpolator()
                                    .indexOf(link.sources.get(i).
                                            getGeometry());
                            vals[i] = this.currentGrid.valueAt(theIndex);
                        }
                        var pair = weightedAverage(link.sources, vals);
                        value = pair.getValue();
                    } else {
                        MetRecord record = link.method.getRecord();
                        SpatialElement element = record.getElement();
                        // An invalid element with no cells posts 24504 for its basin, stores the
                        // constant and moves to the next binding.
                        if (!element.isValid()) {
                            postMessage(24504
                                    , new Object[]{element.getBasin().getName()
                                    }, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            ManagedTimeSeries all = link.method.getSeries();
                            all.setEndValue(t, -3.4028234663852886E38);
                            continue;
                        } else {
                            int[] theIndex = interpolator().getIndices(element);
                            value = this.currentGrid.valueAt(theIndex);
                        }
                    }
                    ManagedTimeSeries all = link.method.getSeries();
                    // Stored as read from the grid, without the km/h to m/s factor that valueAt
                    // applies, and GridWindState divides by 3.6 when it reads these back.
                    all.setEndValue(t, value);
                }

            }
        }

        for (WindSourceBinding mapping : sources) {
            ManagedTimeSeries all = mapping.method.getSeries();
            // Flushed after the time loop, and a record starts loading only if its series now has
            // results.
            all.flush();
            if (all.hasResults()) {
                mapping.method.setLoading(true);
            }
        }
    }

    @Override
    public double valueAt(SpatialElement element, TimeStep step) {
        String basin = element.getBasin().getName();
        WindMethodBase method = (WindMethodBase) findElement(basin);
        // Derived pass-through elements replay their own stored series instead of sampling the
        // grid.
        if (element.isDerived() && method.isPassThrough()) {
            return method.valueAt(step);
        }
        ModelConfig grid = onUpdate(step);
        final double result;
        // A cached value is returned as is, whatever grid onUpdate just returned.
        if (this.cache.containsKey(element)) {
            result = this.cache.get(element);
        } else {
            int[] theIndex = interpolator().getIndices(element);
            // km/h to m/s
            result = grid.valueAt(theIndex) * 0.2777777777777778;
            this.cache.put(element, result);
        }
        return result;
    }

    @Override
    public double[] valuesAt(SpatialElement[] elements, TimeStep step) {
        double[] result = new double[elements.length];
        Arrays.fill(result, Double.NaN);
        // The grid is resolved once for the whole array instead of once per element.
        ModelConfig grid = onUpdate(step);
        for (int i = 0; i < elements.length; i++) {
            SpatialElement element = elements[i];
            // The cache is checked before the pass-through test, so a pass-through value cached
            // earlier is reused as well.
            if (this.cache.containsKey(element)) {
                result[i] = this.cache.get(element);
            } else {
                String basin = element.getBasin().getName();
                WindMethodBase method = (WindMethodBase) findElement(basin);
                if (element.isDerived() && method.isPassThrough()) {
                    result[i] = method.valueAt(step);
                } else {
                    int[] theIndex = interpolator().getIndices(elements[i]);
                    result[i] = grid.valueAt(theIndex) * 0.2777777777777778;
                }
                // Both grid and pass-through results are cached for the rest of this step.
                this.cache.put(element, result[i]);
            }
        }
        return result;
    }

    private ModelConfig onUpdate(TimeStep step) {
        // A new grid is fetched only when none is held or the step's start or end differs from the
        // held bounds.
        if (this.currentGrid == null
                || !this.currentGrid.getStart().equals(step.getTime())
                || !this.currentGrid.getEnd().equals(step.getEnd())) {
            // Cleared before fetching, so a failed fetch also drops cached values.
            this.cache.clear();
            GridDataSet series = findSeries();
            if (series == null) {
                // The empty config is returned without being stored, so the next call tries the
                // fetch again.
                return ModelConfig.empty();
            }

            FloatGrid grid = series.getGrid(
                    step.shift(this.timeOffset).getTime()
                    , step.shift(this.timeOffset).getEnd(), 2);
            if (grid == null) {
                return ModelConfig.empty();
            }
            // Stored with the unshifted step bounds so that the same step matches next time.
            this.currentGrid = ModelConfig.builder().grid(grid)
                    .start(step.getTime()).end(step.getEnd()).build();
        }
        return this.currentGrid;
    }


    @Override
    public double fallbackValue(SpatialElement element) {
        // Returns ten through a ParameterValue, the same default GridWindState reports.
        ParameterValue value = new ParameterValue(ParameterKind.DEFAULT
                , 2);
        value.setValue("10.0", 2);
        return value.getValue().value();
    }

    private GeometryIndexCache interpolator() {
        GeometryIndexCache impl = this.interpolator;
        // Fast path without locking while the cache exists and is still valid.
        if ((impl != null) && impl.isValid()) {
            return impl;
        }
        // The cache is built from the current data set's grid definition. Every caller that finds
        // it missing or invalid builds a new one.
        synchronized (this) {
            GridDataSet series = findSeries();
            this.interpolator = new GeometryIndexCache(series.getGridDefinition());
        }
        return this.interpolator;
    }

    GridDataSet findSeries() {
        String theName = getGridName();
        DataStore collection = DataStore.getInstance();
        // Looked up by name on every call, and a null result means the store has no such wind
        // speed grid.
        return collection.getGridData(theName, DataType.WIND_SPEED);
    }

    @Override
    public String getGridName() {
        this.lock8.lock();
        try {
            return this.gridName;
        } finally {
            this.lock8.unlock();
        }
    }

    @Override
    public void setName(String newName) {
        boolean changed = false;
        this.lock8.lock();
        String name = "";
        try {
            // A null on either side counts as a change, and otherwise the store's name collator
            // decides equality.
            if ((this.gridName == null) || (newName == null)
                    || !DataPaths.nameCollator().equals(this.gridName, newName)) {
                this.gridName = newName;
                // The listener is rebuilt while lock8 is held, so name and listener change
                // together.
                rebuildListener(this.gridName);
                changed = true;
                name = this.gridName;
            }
        } finally {
            this.lock8.unlock();
            if (changed) {
                // Observers are notified after lock8 is released, so they run without holding it.
                notifyNameChanged(name);
            }
        }
    }

    private void rebuildListener(String target) {
        if (this.listener != null) {
            this.listener.release();
            this.listener = null;
        }
        // A null or empty target, or a name the store has no reference for, leaves no listener.
        if (target != null && target.length() > 0) {
            DataStore store = DataStore.getInstance();
            DataReference handle = store.getReference(target
                    , DataType.WIND_SPEED);
            if (handle != null) {
                this.listener = new GridNameListener(this, handle);
            }
        }
    }

    @Override
    public int applyDataSet(String oldName, String newName, DataType type) {
        int count = super.applyDataSet(oldName, newName, type);
        // This grid follows a rename of its own wind speed data set. An empty new name clears the
        // grid name, and each followed rename adds one to the count.
        if (type.equals(DataType.WIND_SPEED)
                && DataPaths.nameCollator().equals(oldName, getGridName())) {
            if (newName.length() > 0) {
                setName(newName);
            } else {
                setName("");
            }
            count += 1;
        }
        return count;
    }

    @Override
    public void collectItems(DataChangeSet event) {
        String myGrid = getGridName();
        // A dependency on the grid is registered only when a name is set.
        if (myGrid != null && myGrid.length() > 0) {
            Objects.requireNonNull(event);
            DataChange change = new DataChange(event, myGrid
                    , DataType.WIND_SPEED);
            event.register(change);
        }
    }

    @Override
    public void addListener(DataChangeSet event) {
        super.addListener(event);
        collectItems(event);
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        // Loading stays off while the block is parsed, including the grid name and mode.
        setLoading(false);
        applyProperties(lines);
        for (ParameterLine line : lines) {
            if (!line.done) {
                if (line.key.equalsIgnoreCase("WindSpeedGridName")) {
                    setName(line.value);
                    line.done = true;
                } else if (line.key.equalsIgnoreCase("End")) {
                    line.done = true;
                    break;
                }
            }
        }
        // The mode is parsed from the same lines after the loop.
        this.mode = GridTimeMode.parse(lines);
        setLoading(true);
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        super.writeModifiedInfo2(out);
        String name = getGridName();
        if (name != null && name.length() > 0) {
            // The name line is written only when a name is set, keeping the key that
            // readParameters looks for.
            out.println("     Wind Speed Grid Name: " + name);
        }
        // The mode writes its own lines before the block is closed.
        this.mode.write(out);
        out.println("End:");
        return 0;
    }


    @Override
    public void setOrder(int orderValue) {
    }

    private synchronized List<WindGridObserver> gridObservers() {
        // A snapshot of the children that are WindGridObserver, so notifying them does not iterate
        // getChildren directly.
        List<WindGridObserver> result = new ArrayList<>();
        for (MetGroupMember child : getChildren()) {
            if (child instanceof WindGridObserver) {
                result.add((WindGridObserver) child);
            }
        }
        return result;
    }

    private void notifyNameChanged(String target) {
        // Stale state is cleared before observers hear of the change.
        clearStale();
        for (WindGridObserver observer : gridObservers()) {
            observer.onGridName(target);
        }
    }

    private void notifyModeChanged() {
        clearStale();
        for (WindGridObserver observer : gridObservers()) {
            observer.onMode(this.mode);
        }
    }

    @Override
    public void setGridName(String name) {
        setName(name);
    }

    @Override
    public String getName() {
        return getGridName();
    }

    @Override
    public DataType getDataType() {
        return DataType.WIND_SPEED;
    }

    @Override
    public synchronized void setMode(GridTimeMode selection) {
        // Observers are notified only when the mode actually changes.
        if (this.mode.equals(selection)) { return; }
        this.mode = selection;
        notifyModeChanged();
    }

    @Override
    public TimeSeriesDataType getSeriesType() {
        return this.mode.getType();
    }

    @Override
    public synchronized int getTimeOffset() {
        AbstractComputeRun run = getRun();
        GridDataSet series = findSeries();
        // The mode turns the run and data set into an offset that TimeStep.shift uses when
        // fetching grids.
        return this.mode.resolve(run, series);
    }

    @Override
    public LocalDateTime getStartTime() {
        GridDataSet series = findSeries();
        // Reads the data set's stamp, so the data set must exist in the store.
        return series.getStamp().toLocalDateTime();
    }
}
