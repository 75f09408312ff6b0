/*
 * Supplies air temperature from a gridded data set that is looked up in the DataStore by the
 * current grid name. updateFromBasins walks each time step of the compute run, samples the step
 * grid at each record's subbasin cells or at its own location, writes the value into the record's
 * temperature series and feeds a per-record daily accumulator. The per-element queries and
 * fillSubbasins read four cached grids (step, day, and a pair gridA/gridB loaded together), each
 * with a value map that is cleared whenever its grid's time window changes. A ReentrantLock guards
 * the name and its GridListener; renames and mode changes are pushed to GridObserver members, and
 * timeOffset must be cached by initializeRecords before any sampling.
 */
package hms.model.met.temperature;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.model.SpatialElement;
import hms.model.GeometryIndexCache;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.basin.Subbasin;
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
import hms.model.met.AverageResult;
import hms.model.met.Measure;
import hms.model.met.MetGroupMember;
import hms.model.met.MetInput;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/** An air temperature method that populates its state from a gridded
 * data source, sampled by the sampler and mapped to the subbasins.
 */
public class TemperatureGrid extends AirTemperatureMethod implements MetInput {

    /** Time offset of the grid data in minutes. */
    private int timeOffset;

    /**
     * Guarded by lock; read it through getDescription and change it only through setLabel.
     */
    private String gridName;
    private final ReentrantLock lock;
    /**
     * Rebuilt by setupListener on every name change; it stays null when the name is empty or the
     * DataStore has no reference for it.
     */
    private GridListener gridListener;
    private GridTimeMode gridMode;
    /**
     * Volatile so sampler() can test the current cache without locking; release() invalidates it,
     * which forces a rebuild from the current grid definition.
     */
    private volatile GeometryIndexCache sampler;

    /** Cached grids and the values sampled from them. */
    private final Map<SpatialElement, Double> stepValues = new ConcurrentHashMap<>();
    /**
     * Each map holds values sampled from the grid of the same kind and is emptied whenever that
     * grid is replaced, so a cached value always belongs to the grid's current window.
     */
    private final Map<SpatialElement, Double> dayValues = new ConcurrentHashMap<>();
    private final Map<SpatialElement, Double> gridAValues = new ConcurrentHashMap<>();
    private final Map<SpatialElement, Double> gridBValues = new ConcurrentHashMap<>();
    /**
     * Each grid keeps the window it was cached for; the helper methods compare that window with
     * the requested step to decide whether to reload.
     */
    private ModelConfig stepGrid;
    private ModelConfig dayGrid;
    /**
     * gridA and gridB come from one getGrids call, so both helpers reload the pair together.
     */
    private ModelConfig gridA;
    private ModelConfig gridB;

    /* default access */ TemperatureGrid(MeteorologicModel metModel) {
        super(metModel);
        lock = new ReentrantLock();
        // An empty name means no listener yet, and countWarnings reports the missing name until
        // one is set.
        gridName = "";
        gridListener = null;
        gridMode = GridTimeMode.of(TimeSeriesDataType.NONE);
    }

    /** Creates a copy of another grid temperature method.
     *
     * @param other the method to copy
     */
    TemperatureGrid(TemperatureGrid other, MeteorologicModel metModel) {
        super(other, metModel);
        lock = new ReentrantLock();
        // setupListener is called directly rather than setLabel, so copying a method does not fire
        // a name-change notification to observers.
        gridName = other.getDescription();
        setupListener(gridName);
        gridMode = other.gridMode;
    }

    @Override
    public void release() {
        super.release();
        // Invalidating the sampler makes the next sampler() call build a fresh index cache.
        if (sampler != null)
            sampler.invalidate();

        // Drop the cached values.
        stepValues.clear();
        // The grid windows themselves are kept, so the next query finds an empty map and samples
        // the cached grid again.
        dayValues.clear();
        gridAValues.clear();
        gridBValues.clear();
    }

    /**
     * Stops following the grid before the group lets go of its members.
     */
    @Override
    public void dispose3() {
        // Detaching runs under the same lock setLabel uses, so it cannot interleave with a rename
        // swapping the listener.
        lock.lock();
        try {
            setupListener(null);
        } finally {
            lock.unlock();
        }
        super.dispose3();
    }

    @Override
    public TemperatureMethod getTemperatureType() {
        return TemperatureMethod.GRID_TEMPERATURE;
    }

    @Override
    public boolean isGageBased() { return false; }

    /**
     * @return true.
     */
    @Override
    public boolean hasGridSources() { return true; }

    @Override
    public synchronized MetDataSource createComponent(MetRecord rec) {
        // Each record gets a gage sized to the run's step count and limited to this method's time
        // window.
        MetDataSource ds = new GridTemperatureGage(rec, getStepCount());
        ds.setTimeWindow(getTimeWindow());
        return ds;
    }

    @Override
    public synchronized MetDataSource copyComponent(MetDataSource src, MetRecord rec) {
        MetDataSource ds = new GridTemperatureGage((GridTemperatureGage) src, rec);
        ds.setName(rec.getName());
        return ds;
    }

    /** {@inheritDoc} */
    @Override
    public int countWarnings(List<? extends MetRecord> recs) {
        // The three checks are exclusive, so this method adds at most one error: no name, no data
        // set under that name, or a data set without data (its own messages are posted first).
        int errorCount = 0;
        String gridName = getDescription();
        if ((gridName == null) || (gridName.length() == 0)) {
            errorCount++;
            postMessage(24350, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            GridDataSet gd = gridData();
            if (gd == null) {
                errorCount++;
                postMessage(24351, new Object[]{gridName}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            } else if (!gd.hasData()) {
                postMessages(gd.getMessages(), ErrorDestination.DISPLAYLIST);
                errorCount++;
                postMessage(24352, new Object[]{gridName}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }
        return errorCount + super.countWarnings(recs);
    }

    @Override
    public void initializeRecords(List<? extends MetRecord> gages) {
        super.initializeRecords(gages);

        // Cached after the superclass has initialized the records; updateFromBasins and the grid
        // helpers shift their windows by this stored value and never recompute it.
        timeOffset = getTimeOffset();

        prepareDataSources();
    }

    @Override
    public void updateFromBasins(List<? extends MetRecord> gages, String field,
                                         Set<Measure> datatypes)
     {

        // Initialize the data-sources that get filled.
        List<MetRecord> recordsForRange;
        // Requesting this method's own measure fills every record; otherwise only the records
        // filterRecords returns are filled.
        if (datatypes.contains(getMeasure()))
            recordsForRange = new ArrayList<>(gages);
        else
            recordsForRange = filterRecords(gages);
        if (recordsForRange.isEmpty()) return; // no work to do.

        // Initialize some potentially useful dates
        final AbstractComputeRun run = getComputeRun();
        final ZonedDateTime simStart = run.getSimStart();
        // The whole batch is skipped when the simulation starts after the latest time of every
        // record.
        if ((simStart != null) && simStart.isAfter(getLatestTime(recordsForRange)))
            return; // no values to fill.

        // reference the data sources that get filled.
        final Map<MetDataSource, TemperatureAccumulator> adjusters = new HashMap<>();
        final List<GridTarget> targets = new ArrayList<>();
        final List<MetRecord> recs = new ArrayList<>();
        for (final MetRecord rec : recordsForRange) {
            // A one-element list is reused so getLatestTime can test each record alone; records
            // whose data all lie before the simulation start get no target.
            recs.clear();
            recs.add(rec);
            if ((simStart != null) && simStart.isAfter(getLatestTime(recs)))
                continue; // no values to fill.

            final MetDataSource meteo = rec.getDataSource();
            // The cell list may be empty, which selects single-location sampling below.
            final List<SubbasinCell> basins = getSubbasinComponents(rec, 25405);

            targets.add(new GridTarget(meteo, basins));
            // One accumulator per data source, keyed by the same object the target holds.
            adjusters.put(meteo, new TemperatureAccumulator(meteo));
        }

        // Copy grid values into each data source
        final GridDataSet gd = gridData();
        final LocalDateTime endTime = run.getEndTime();
        TimeStep step = TimeStep.first(run);
        // nextDay is the calendar day still open in the accumulators; it is flushed once the step
        // moves past it.
        LocalDate nextDay = step.getDate();
        while (step.getStart().isBefore(endTime)) {
            // From the GridData, retrieve step values for each cell.
            final TimeStep dssStep = step.shift(timeOffset);
            final FloatGrid g = gd.getGrid(dssStep.getStart(), dssStep.getEnd(), 2);
            if (g != null) {
                stepValues.clear();
                // Cached with the shifted window, whereas stepGrid(TimeStep) keys its cache on the
                // unshifted one, so with a nonzero offset a later query reloads the grid.
                stepGrid = ModelConfig.builder().grid(g).start(dssStep.getStart()).end(dssStep.getEnd()).build();
            } else {
                // With no grid for this step, every target counts one missing value and gets the
                // fixed sentinel written instead, and nothing is accumulated.
                for (final GridTarget target : targets) {
                    target.missingCount++;
                    target.meteo.getTemperatureSeries().setValue(step, -3.4028234663852886E38);
                }
                // The step advance and day rollover are repeated here because the continue below
                // skips the ones at the end of the loop.
                step = step.next();
                if (step.getDate().isAfter(nextDay)) {
                    for (final GridTarget target : targets)
                        adjusters.get(target.meteo).flush(nextDay);
                    nextDay = step.getDate();
                }
                continue;
            }

            // Counted per step; any placement error aborts after the whole step so every unplaced
            // record gets its own message first.
            int placementErrors = 0;
            for (final GridTarget target : targets) {
                final TemperatureAccumulator adjuster = adjusters.get(target.meteo);
                final double temp;

                if (!target.basins.isEmpty()) {
                    final double[] m = new double[target.basins.size()];
                    for (int i = 0; i < target.basins.size(); i++) {
                        // Each cell's element is mapped to grid indices through the shared
                        // sampler.
                        final int[] ij = sampler().getIndices(target.basins.get(i).getElement());
                        m[i] = stepGrid.valueAt(ij);
                    }

                    // Average the subbasin cell values
                    final AverageResult avg = averageValues(target.basins, m);

                    temp = avg.getValue();
                    // Undefined cells are counted by averageValues and added to the record's
                    // missing total.
                    target.missingCount += avg.getMissingCount();

                } else { // use single station temperatures
                    final SpatialElement element = target.meteo.getRecord().getElement();
                    if (element.hasLocation()) {
                        final int[] ij = sampler().getIndices(element);
                        temp = stepGrid.valueAt(ij);
                        // An undefined value is still written and accumulated; it only raises the
                        // missing count.
                        if (!StringUtil.isDefined(temp)) target.missingCount++;
                    } else {
                        // A record without a location cannot be sampled, so it is reported and
                        // nothing is written for it.
                        postMessage(25400, new Object[]{element.getOwner().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        placementErrors++;
                        continue; // not mapped, no data to add.
                    }
                }
                target.meteo.getTemperatureSeries().setValue(step, temp);
                adjuster.accumulate(temp);
            }

            if (placementErrors > 0) {
                postMessage(25401, new Object[]{Integer.toString(placementErrors)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                // Thrown after all targets of this step were visited, so each unplaced record has
                // already been reported.
                throw new ModelException();
            }

            // Close the day once the step moves into the next one.
            step = step.next();
            // For example, moving from the 23:00 step to the 00:00 step gives a date after
            // nextDay, so the finished day is flushed to every accumulator and nextDay becomes the
            // new date.
            if (step.getDate().isAfter(nextDay)) {
                for (final GridTarget target : targets)
                    adjusters.get(target.meteo).flush(nextDay);
                nextDay = step.getDate();
            }
        }

        // Close the last day.
        for (final GridTarget target : targets)
            adjusters.get(target.meteo).flush(nextDay);

        // Tally errors and warnings
        int placementErrors = 0;
        // With ignoreErrors, missing values only produce warnings; otherwise every record with
        // missing values counts as one error and the run fails after all series are completed.
        boolean ignoreErrors = getSettings().isIgnoreErrors();
        for (final GridTarget target : targets) {
            if (target.missingCount > 0) {
                final Object[] iv = new Object[]{Integer.toString(target.missingCount), target.meteo.getRecord().getName()};

                if (ignoreErrors) {
                    postMessage(25402, iv, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    postMessage(25402, iv, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    placementErrors++;
                }
            }
            final MetDataSource ds = target.meteo;
            // All four series are completed before the possible exception below, so each record is
            // left in a finished state either way.
            ds.getTemperatureSeries().complete();
            ds.getDailyMeanSeries().complete();
            ds.getDailyMinSeries().complete();
            ds.getDailyMaxSeries().complete();

            // The data source is marked filled only when its temperature series reports itself
            // filled.
            if (ds.getTemperatureSeries().isFilled())
                ds.setFilled(true);
        }

        if (placementErrors > 0) {
            postMessage(25403, new Object[]{Integer.toString(placementErrors)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
    }

    /**
     * @param name the name of the temperature grid; see setDataName
     */
    public void setMetName(String name) {
        // Same effect as setDataName, and through it setLabel, including listener rebuild and name
        // notification.
        setDataName(name);
    }

    @Override
    public void setDataName(String newName) {
        setLabel(newName);
    }

    @Override
    public String getDataName() {
        return getDescription();
    }

    @Override
    public DataType getDataType() {
        return DataType.TEMPERATURE;
    }

    @Override
    public synchronized void setGridMode(GridTimeMode dataMode) {
        // An equal mode changes nothing and sends no notification.
        if (gridMode.equals(dataMode))
            return;

        gridMode = dataMode;
        notifyModeChanged();
    }

    @Override
    public TimeSeriesDataType getTimeSeriesDataType() {
        return gridMode.getTimeSeriesDataType();
    }

    @Override
    public synchronized int getTimeOffset() {
        // Derived by the mode from the compute run and the current data set; initializeRecords
        // stores this result in timeOffset.
        return gridMode.getTimeOffset(getComputeRun(), gridData());
    }

    @Override
    public LocalDateTime getGridStart() {
        GridDataSet gd = gridData();
        // Reads the data set's start time, so a name without a data set cannot be answered here.
        return gd.getStartTime().toLocalDateTime();
    }

    @Override
    public double getTemperature(SpatialElement element, TimeStep step) {

        // An element set to use its gage returns the gage value when that gage has data, bypassing
        // the grid and its cache.
        MetDataSource mg = findByName(element.getOwner().getName());
        if (element.usesGage() && mg.hasGageData()) return mg.getTemperature(step);

        // Called before the cache lookup so that a step in a new window clears stepValues before
        // any stale value can be read.
        final ModelConfig grid = stepGrid(step);

        if (stepValues.containsKey(element)) {
            return stepValues.get(element);
        }

        int[] ij = sampler().getIndices(element);
        double v = grid.valueAt(ij);
        stepValues.put(element, v);
        return v;
    }

    @Override
    public double[] getTemperatures(SpatialElement[] elements, TimeStep step) {
        double[] result = new double[elements.length];
        // NaN is only the starting value; every slot is filled from the cache, the gage or the
        // grid.
        Arrays.fill(result, Double.NaN);
        // Fetched once for the whole array; a window change clears stepValues before the loop
        // reads it.
        ModelConfig grid = stepGrid(step);

        for (int i = 0; i < elements.length; i++) {
            final SpatialElement element = elements[i];
            if (stepValues.containsKey(element)) {
                result[i] = stepValues.get(element);
            } else {
                MetDataSource mg = findByName(element.getOwner().getName());
                if (element.usesGage() && mg.hasGageData()) {
                    result[i] = mg.getTemperature(step);
                } else {
                    int[] ij = sampler().getIndices(element);
                    result[i] = grid.valueAt(ij);
                }
                // Gage values are cached in the same map as grid values, so a later query for this
                // element in this window returns it directly.
                stepValues.put(element, result[i]);
            }
        }
        return result;
    }

    @Override
    public double getDailyAverage(SpatialElement element, TimeStep date) {
        // Wraps the element in a one-element array so both paths share dayValues and its rules.
        return getDailyAverages(new SpatialElement[]{element}, date)[0];
    }

    @Override
    public double[] getDailyAverages(SpatialElement[] elements, TimeStep step) {
        double[] results = new double[elements.length];
        Arrays.fill(results, Double.NaN);
        // Fetching the day grid first clears dayValues when the step falls in a new day window.
        ModelConfig grid = dayGrid(step);

        for (int i = 0; i < elements.length; i++) {
            final SpatialElement e = elements[i];
            if (dayValues.containsKey(e)) {
                results[i] = dayValues.get(e);
            } else {
                final MetDataSource mg = findByName(e.getOwner().getName());
                if (e.usesGage() && mg.hasGageData()) {
                    results[i] = mg.getDailyValue(step);
                } else {
                    int[] ij = sampler().getIndices(e);
                    results[i] = grid.valueAt(ij);
                }
                dayValues.put(e, results[i]);
            }
        }
        return results;
    }

    @Override
    public double getMinTemperature(SpatialElement element, TimeStep step) {
        final MetDataSource meteo = findByName(element.getOwner().getName());
        if (element.usesGage() && meteo.hasGageData())
            return meteo.getMinTemperature(step);

        // Minimum temperatures come from gridA; fetching it may reload gridA and gridB together
        // and clear both value maps.
        final ModelConfig grid = gridAFor(step);

        if (gridAValues.containsKey(element)) {
            return gridAValues.get(element);
        }

        int[] ij = sampler().getIndices(element);
        double v = grid.valueAt(ij);
        gridAValues.put(element, v);
        return v;
    }

    @Override
    public double[] getMinTemperatures(SpatialElement[] elements, TimeStep step) {
        double[] result = new double[elements.length];
        Arrays.fill(result, Double.NaN);
        // Loading gridA here can also empty gridBValues, since the pair is always reloaded
        // together.
        ModelConfig grid = gridAFor(step);

        for (int i = 0; i < elements.length; i++) {
            final SpatialElement element = elements[i];
            if (gridAValues.containsKey(element)) {
                result[i] = gridAValues.get(element);
            } else {
                MetDataSource mg = findByName(element.getOwner().getName());
                if (element.usesGage() && mg.hasGageData()) {
                    result[i] = mg.getMinTemperature(step);
                } else {
                    int[] ij = sampler().getIndices(element);
                    result[i] = grid.valueAt(ij);
                }
                gridAValues.put(element, result[i]);
            }
        }
        return result;
    }

    @Override
    public double getMaxTemperature(SpatialElement element, TimeStep step) {
        final MetDataSource meteo = findByName(element.getOwner().getName());
        if (element.usesGage() && meteo.hasGageData())
            return meteo.getMaxTemperature(step);

        // Maximum temperatures come from gridB, loaded by the same getGrids call as gridA.
        final ModelConfig grid = gridBFor(step);

        if (gridBValues.containsKey(element)) {
            return gridBValues.get(element);
        }
        int[] ij = sampler().getIndices(element);
        double v = grid.valueAt(ij);
        gridBValues.put(element, v);
        return v;
    }

    @Override
    public double[] getMaxTemperatures(SpatialElement[] elements, TimeStep step) {
        double[] result = new double[elements.length];
        Arrays.fill(result, Double.NaN);
        // As with the minimum query, a new day window reloads both grids and clears both value
        // maps.
        ModelConfig grid = gridBFor(step);

        for (int i = 0; i < elements.length; i++) {
            final SpatialElement element = elements[i];
            if (gridBValues.containsKey(element)) {
                result[i] = gridBValues.get(element);
            } else {
                MetDataSource mg = findByName(element.getOwner().getName());
                if (element.usesGage() && mg.hasGageData()) {
                    result[i] = mg.getMaxTemperature(step);
                } else {
                    int[] ij = sampler().getIndices(element);
                    result[i] = grid.valueAt(ij);
                }
                gridBValues.put(element, result[i]);
            }
        }
        return result;
    }

    @Override
    public int fillSubbasins(List<Subbasin> basins, TimeStep step) {
        // All four grids are fetched once before the subbasin loop, so every cell in this call is
        // sampled from the same windows.
        final boolean ignoreErrors = getSettings().isIgnoreErrors();
        final ModelConfig stepGrid = stepGrid(step);
        final ModelConfig dayGrid = dayGrid(step);
        final ModelConfig gridA = gridAFor(step);
        final ModelConfig gridB = gridBFor(step);

        for (Subbasin sb : basins) {
            // Only subbasins that use grid cells are filled; others keep whatever values they had.
            if (sb.usesGridCells()) {
                final List<SubbasinCell> comps = sb.getCellSet().getCells();
                if (comps.isEmpty()) continue;

                int missingCount = 0;
                for (final SubbasinCell comp : comps) {
                    final int[] ij = sampler().getIndices(comp.getElement());

                    // A cell counts once even when several of its four values are undefined; for
                    // example, 10 cells with 2 having any gap give reportInterpolation(sb, step,
                    // 2, 10, ignoreErrors).
                    boolean missing = false;
                    double t = stepGrid.valueAt(ij);
                    if (!StringUtil.isDefined(t)) missing = true;
                    comp.setStepTemperature(t);

                    t = dayGrid.valueAt(ij);
                    if (!StringUtil.isDefined(t)) missing = true;
                    comp.setDayTemperature(t);

                    t = gridA.valueAt(ij);
                    if (!StringUtil.isDefined(t)) missing = true;
                    comp.setPrimaryDailyTemperature(t);

                    t = gridB.valueAt(ij);
                    if (!StringUtil.isDefined(t)) missing = true;
                    comp.setSecondaryDailyTemperature(t);

                    if (missing) missingCount++;
                }
                if (missingCount > 0)
                    reportInterpolation(sb, step, missingCount, comps.size(),
                            ignoreErrors);
            }
        }

        // Always returns 0; missing values are only reported, not counted in the result.
        return 0;
    }

    private ModelConfig stepGrid(final TimeStep timeStep) {
        // The cache is keyed on the unshifted step window, while the grid itself is read from the
        // window shifted by timeOffset.
        if ((stepGrid == null) || !stepGrid.getStart().equals(timeStep.getStart()) ||
                !stepGrid.getEnd().equals(timeStep.getEnd())) {
            stepValues.clear();
            GridDataSet gd = gridData();
            // A missing data set or grid returns an empty config without caching it, so the next
            // call tries again; stepValues has already been emptied.
            if (gd == null)
                return ModelConfig.empty();
            final TimeStep dssStep = timeStep.shift(timeOffset);
            FloatGrid g = gd.getGrid(dssStep.getStart(), dssStep.getEnd(), 2);
            if (g == null)
                return ModelConfig.empty();
            stepGrid = ModelConfig.builder().grid(g).start(timeStep.getStart()).end(timeStep.getEnd()).build();
        }
        return stepGrid;
    }

    private ModelConfig dayGrid(final TimeStep timeStep) {
        // The day window runs from the step's midnight plus timeOffset minutes to one day later;
        // with timeOffset 420 a step on day D gives 07:00 of D to 07:00 of D+1.
        LocalDateTime gageTarget = timeStep.getDate().atStartOfDay().plusMinutes(timeOffset);
        LocalDateTime gageStart = gageTarget.plusDays(1);
        if ((dayGrid == null) || !dayGrid.getStart().equals(gageTarget) ||
                !dayGrid.getEnd().equals(gageStart)) {
            dayValues.clear();
            GridDataSet data = gridData();
            if (data == null) return ModelConfig.empty();

            // The start is moved forward only when the data begin later on the window's own day,
            // which needs gageTarget at midnight; for example, data starting at 06:00 of D with
            // offset 0 are requested from 06:00.
            final LocalDateTime smallerStart = (data.getStartTime().toLocalDateTime().isAfter(gageTarget) &&
                    data.getStartTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).equals(gageTarget)) ?
                    data.getStartTime().toLocalDateTime() : gageTarget;
            // Likewise the end is pulled back to the data's end when the data stop on the last day
            // before gageStart, such as 18:00 of D with gageStart at 00:00 of D+1; the cache still
            // keeps the full window.
            final LocalDateTime smallerEnd = (data.getEndTime().toLocalDateTime().isBefore(gageStart) &&
                    data.getEndTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(gageStart)) ?
                    data.getEndTime().toLocalDateTime() : gageStart;

            FloatGrid g = data.getGrid(smallerStart, smallerEnd, 2);
            // Like stepGrid, a missing grid is not cached, so the next call retries.
            if (g == null) return ModelConfig.empty();

            dayGrid = ModelConfig.builder().grid(g).start(gageTarget).end(gageStart).build();
        }
        return dayGrid;
    }

    private ModelConfig gridAFor(final TimeStep timeStep) {
        LocalDateTime gageTarget = timeStep.getDate().atStartOfDay().plusMinutes(timeOffset);
        LocalDateTime gageStart = gageTarget.plusDays(1);
        if ((gridA == null) || !gridA.getStart().equals(gageTarget) ||
                !gridA.getEnd().equals(gageStart)) {
            // Both value maps are cleared because both grids are replaced by the one getGrids call
            // below.
            gridAValues.clear();
            gridBValues.clear();
            GridDataSet data = gridData();
            if (data == null) return ModelConfig.empty();

            final LocalDateTime smallerStart = (data.getStartTime().toLocalDateTime().isAfter(gageTarget) &&
                    data.getStartTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).equals(gageTarget)) ?
                    data.getStartTime().toLocalDateTime() : gageTarget;
            final LocalDateTime smallerEnd = (data.getEndTime().toLocalDateTime().isBefore(gageStart) &&
                    data.getEndTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(gageStart)) ?
                    data.getEndTime().toLocalDateTime() : gageStart;

            // The window is clipped exactly as in dayGrid; index 0 feeds gridA and index 1 feeds
            // gridB.
            FloatGrid[] g = data.getGrids(smallerStart, smallerEnd, 2);
            // Unlike the step and day grids, a missing grid is cached as an empty config for this
            // window, so it is not requested again until the day changes.
            if (g[0] == null) gridA = ModelConfig.empty();
            else gridA = ModelConfig.builder().grid(g[0]).start(gageTarget).end(gageStart).build();

            if (g[1] == null) gridB = ModelConfig.empty();
            else gridB = ModelConfig.builder().grid(g[1]).start(gageTarget).end(gageStart).build();
        }
        return gridA;
    }

    private ModelConfig gridBFor(final TimeStep timeStep) {
        LocalDateTime gageTarget = timeStep.getDate().atStartOfDay().plusMinutes(timeOffset);
        LocalDateTime gageStart = gageTarget.plusDays(1);
        // Mirrors gridAFor, so whichever helper first sees a new day window loads both grids and
        // clears both maps.
        if ((gridB == null) || !gridB.getStart().equals(gageTarget) ||
                !gridB.getEnd().equals(gageStart)) {
            gridAValues.clear();
            gridBValues.clear();
            GridDataSet data = gridData();
            if (data == null) return ModelConfig.empty();

            final LocalDateTime smallerStart = (data.getStartTime().toLocalDateTime().isAfter(gageTarget) &&
                    data.getStartTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).equals(gageTarget)) ?
                    data.getStartTime().toLocalDateTime() : gageTarget;
            final LocalDateTime smallerEnd = (data.getEndTime().toLocalDateTime().isBefore(gageStart) &&
                    data.getEndTime().toLocalDateTime().truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(gageStart)) ?
                    data.getEndTime().toLocalDateTime() : gageStart;

            FloatGrid[] g = data.getGrids(smallerStart, smallerEnd, 2);
            // Loads gridA as well, keeping the pair from the same window.
            if (g[0] == null) gridA = ModelConfig.empty();
            else gridA = ModelConfig.builder().grid(g[0]).start(gageTarget).end(gageStart).build();

            if (g[1] == null) gridB = ModelConfig.empty();
            else gridB = ModelConfig.builder().grid(g[1]).start(gageTarget).end(gageStart).build();
        }
        return gridB;
    }

    private GeometryIndexCache sampler() {
        GeometryIndexCache g = sampler;
        // A valid cache is returned without locking.
        if ((g != null) && g.isValid())
            return g;

        synchronized(this) {
            GridDataSet gd = gridData();
            // Built from the current data set's grid definition, so a name without a data set
            // cannot be sampled.
            sampler = new GeometryIndexCache(gd.getGridDefinition());
        }

        return sampler;
    }

    /* default access */ GridDataSet gridData() {
        // Looked up on every call by the current name, so a rename takes effect at once.
        final String name = getDescription();
        return DataStore.getInstance().getGridData(name, DataType.TEMPERATURE);
    }

    @Override
    public String getDescription() {
        // Read under the lock so a name set by setLabel in another thread is seen whole.
        lock.lock();
        try {
            return gridName;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setLabel(String newName) {
        boolean fireEvent = false;
        String updatedName = "";
        lock.lock();
        try {
            // A null on either side, or a path the data-path comparator does not treat as equal,
            // counts as a change; an equal path keeps the current listener and sends no event.
            if ((gridName == null) || (newName == null)
                    || !DataPaths.comparator().equals(gridName, newName)) {
                gridName = newName;
                // The listener is rebuilt inside the lock so that name and listener always refer
                // to the same grid.
                setupListener(gridName);
                fireEvent = true;
                updatedName = gridName;
            }
        } finally {
            // Observers are notified after unlocking, with the name captured under the lock, so
            // their callbacks run without holding it.
            lock.unlock();

            if (fireEvent) {
                notifyNameChanged(updatedName);
            }
        }
    }

    private void setupListener(String newName) {
        // The old listener is disposed first, so at most one listener follows the grid at any
        // time.
        if (gridListener != null) {
            gridListener.dispose();
            gridListener = null;
        }
        if ((newName != null) && (newName.length() > 0)) {
            DataReference ref = DataStore.getInstance().getReference(newName, DataType.TEMPERATURE);
            // A name with no reference in the DataStore leaves no listener.
            if (ref != null)
                gridListener = new GridListener(this, ref);
        }
    }

    /**
     * Rename the value.
     *
     * @param oldPath  the old path.
     * @param newPath  the new path.
     * @param dataType the data-type.
     * @return number of renamed paths.
     */
    @Override
    public int renameData(String oldPath, String newPath, DataType dataType) {
        // The superclass count is kept, and one is added when this grid's own name is renamed.
        int count = super.renameData(oldPath, newPath, dataType);
        final String myName = getDescription();
        // If includes mine and of my type.
        if (dataType.equals(DataType.TEMPERATURE)
                && DataPaths.comparator().equals(oldPath, myName)) {
            if (newPath.length() > 0) {
                setLabel(newPath);
            } else {
                setLabel("");
            }
            count++;
        }
        return count;
    }

    /**
     * Registers the grid in the change event.
     *
     * @param event the event object to register the change.
     */
    @Override
    public void registerChanges(final DataChangeSet event) {
        final String myName = getDescription();
        // An empty or null name registers nothing.
        if ((myName != null) && (myName.length() > 0)) {
            event.add(new DataChange(event, myName, DataType.TEMPERATURE));
        }
    }

    /**
     * Applies the inherited changes and then registers the grid.
     *
     * @param event the event object to apply.
     */
    @Override
    public void applyChanges(DataChangeSet event) {
        // Inherited changes are applied before the grid name is added to the same change set.
        super.applyChanges(event);
        registerChanges(event);
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        // Events are turned off while parameters load and turned back on at the end.
        setEventsEnabled(false);

        readCommonParameters(lines);

        // Lines already consumed by readCommonParameters are skipped, and scanning stops at the
        // first End line.
        for (final ParameterLine line : lines) {
            if (line.done) continue;
            if (line.key.equalsIgnoreCase("TemperatureGridName")) {
                setLabel(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }

        // Assigned directly rather than through setGridMode, so loading parameters sends no mode
        // notification.
        gridMode = GridTimeMode.parse(lines);

        setEventsEnabled(true);
    }

    @Override
    public synchronized int writeReport(PrintWriter out) {
        // Writes the common parameters, then the grid name only when it is set, then the mode,
        // then the closing End line.
        super.writeReport(out);
        String temp = getDescription();
        if ((temp != null) && (temp.length() > 0)) {
            out.println("     Temperature Grid Name: " + temp);
        }
        gridMode.write(out);
        out.println("End:");
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void indexChanged(int index) {
        // Nothing to update.
    }

    /**
     * Returns a new list, so the notification loops do not iterate the live member collection.
     */
    private synchronized List<GridObserver> gridObservers() {
        List<GridObserver> result = new ArrayList<>();
        for (final MetGroupMember m : getMembers()) {
            if (m instanceof GridObserver)
                result.add((GridObserver) m);
        }
        return result;
    }

    private void notifyNameChanged(final String newName) {
        // A secondary change is triggered before each observer receives the new name.
        triggerSecondaryChange();
        final List<GridObserver> observers = gridObservers();
        for (final GridObserver observer : observers)
            observer.setGridName(newName);
    }

    private void notifyModeChanged() {
        // Observers receive the mode already stored by setGridMode.
        triggerSecondaryChange();
        final List<GridObserver> observers = gridObservers();
        for (final GridObserver observer : observers)
            observer.setGridMode(gridMode);
    }

}
