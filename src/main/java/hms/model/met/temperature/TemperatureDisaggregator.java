/*
 * Produces air temperature at each time step by reading one day of minimum and maximum temperature
 * grids and fitting an Akima spline through the daily extremes around that day. updateFromBasins
 * walks every run step and gets the day windows from getMinWindow and getMaxWindow. It finds each
 * element's cells through the GeometryIndexCache lookups and calls interpolateTemperature, which
 * also fetches the next day's minimum, the previous day's maximum and the time of maximum before
 * calling buildSpline. Each window getter clears its matching per-element cache when it moves to
 * another day, so the getter must run before that cache is read. Setters store a setting, dispose
 * children's state and push the setting to each MetSimSettingsListener child.
 */
package hms.model.met.temperature;

import hms.model.data.DataChange;
import hms.model.data.DataChangeSet;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.SpatialElement;
import hms.model.GeometryIndexCache;
import hms.model.MethodOption;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.SamplerParameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.DataKeys;
import hms.model.data.DataRecord;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.ModelConfig;
import hms.model.data.ModifiedTracker;
import hms.model.data.TableSeriesBase;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.depthArea.MaxTempTimeMethod;
import hms.model.met.radiation.Sol;
import hms.model.project.AbstractComputeRun;
import hms.grid.FloatGrid;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Compute time series of air temperature, by temporally disaggregating gridded minimum and maximum temperatures.
 */
public class TemperatureDisaggregator extends AirTemperatureMethod {

    /**
     * Static templates. Each instance creates its own MethodOption, UncertaintyParameter and
     * SamplerParameter objects from these in both constructors, so instances hold separate option
     * objects rather than these shared ones.
     */
    private static final MethodOption temporalDisaggregationMethod = 
            new MethodOption(SampleKey.TEMPORAL_DISAGGREGATION_METHOD, TemporalDisaggregationMethod.BOHN_2013);
    private static final MethodOption maxTempTimeMethodOption = 
            new MethodOption(SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE_METHOD, MaxTempTimeMethod.FIXED_VALUE);
    /**
     * Template for a fixed time of the daily maximum, built with 0.0 and 60*24 = 1440, one day in
     * minutes, and labelled MIN. It is the only entry in PARAMETERS, so createParameter can
     * resolve only this name.
     */
    private static final UncertaintyParameter maxTempTimeValue = new UncertaintyParameter(SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE, 
            new ParameterValue(0.0, 60.0*24.0, 1, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));
    private static final SamplerParameter maxTempTimePattern = new SamplerParameter(SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN);


    private static final List<Parameter<?>> PARAMETERS = 
            List.of(maxTempTimeValue);
    
    /**
     * Keywords that readParameters matches without regard to case when loading the two grid names.
     */
    private static final String minTempGridName_kw = "MinimumTemperatureGridName";
    private static final String maxTempGridName_kw = "MaximumTemperatureGridName";

    /**
     * sourceSettings decides the offset from getOffsetMinutes. refreshAll copies that offset into
     * dayStartMinutes, which moves the start of every day window later than midnight; until
     * refreshAll runs it is 0 and windows start at midnight.
     */
    private GridTimeMode sourceSettings;
    private int dayStartMinutes;

    // baseline method settings
    private TemporalDisaggregationMethod disaggregationMethod;
    private final MethodOption disaggregationMethodOption;


    // data source names
    private String minGridName;
    private String maxGridName;

    // Data listeners
    private DataListenerBase minTempSource;
    /**
     * Listeners made by newGridSource for the named minimum and maximum grids; a name change
     * disposes the old one, and dispose3 disposes both.
     */
    private DataListenerBase maxTempSource;

    /**
     * Taken by both grid-name getters in addition to the object monitor those getters already hold
     * as synchronized methods.
     */
    private final ReentrantLock lock;

    /**
     * Element-to-cell index lookups for each grid. They are volatile so the getters can return a
     * still-valid cache without locking, and are rebuilt under the monitor when absent or
     * invalidated by dispose3.
     */
    private volatile GeometryIndexCache minTempGrid;
    private volatile GeometryIndexCache maxTempGrid;
    /**
     * Four one-day windows: this day's minimum and maximum, the next day's minimum and the
     * previous day's maximum. Each has its own field, so fetching a neighbouring day for the
     * spline never replaces the current day's window, which would otherwise be re-read at every
     * step.
     */
    private ModelConfig minWindow;
    private ModelConfig maxWindow;
    private ModelConfig minWindowNextDay;
    private ModelConfig prevDayWindow;

    private MaxTempTimeMethod maxTempTimeMethod; // the method used to compute the time of the maximum
    private final MethodOption maxTempTimeMethodParam;
    private final UncertaintyParameter maxTempTimeParam;
    /**
     * Resolved lazily by getAnnualPatternSource and set back to null by dispose3, so the next
     * lookup resolves it again.
     */
    private AnnualPattern annualPatternSource; // cache for the annual pattern source (for quick retrieval)
    private SamplerParameter maxTempTimePatternParam;
    /**
     * Series wrapper over the pattern table; the old one is disposed before it is replaced and
     * again in dispose3.
     */
    private TableSeriesBase annualPatternCache;


    /**
     * Daily averages keyed by day of year and then by element. getDailyAverages clears the whole
     * map when asked for a day not already in it, so entries for earlier days are dropped.
     */
    private final Map<Integer, Map<SpatialElement, Double>> hourlyCache = new ConcurrentHashMap<>();
    /**
     * Per-element values belonging to the window held in the matching window field; that window's
     * getter clears the cache whenever it moves to another day.
     */
    private final Map<SpatialElement, Double> minCache = new ConcurrentHashMap<>();
    private final Map<SpatialElement, Double> nextDayMinCache = new ConcurrentHashMap<>();
    private final Map<SpatialElement, Double> maxCache = new ConcurrentHashMap<>();
    private final Map<SpatialElement, Double> prevDayMaxCache = new ConcurrentHashMap<>();


    /**
     * A new method starts with no time-series source type, the Bohn 2013 method, a fixed time of
     * maximum and no listeners; the grid names stay null until set.
     */
    TemperatureDisaggregator(MeteorologicModel parent) {
        super(parent);
        lock = new ReentrantLock();
        sourceSettings = GridTimeMode.of(TimeSeriesDataType.NONE);

        // baseline disaggregation method settings
        disaggregationMethod = TemporalDisaggregationMethod.BOHN_2013;
        disaggregationMethodOption = new MethodOption(temporalDisaggregationMethod);
        
        minTempSource = null;
        maxTempSource = null;

        // time of maximum daily temperature settings
        maxTempTimeMethod = MaxTempTimeMethod.FIXED_VALUE;
        maxTempTimeMethodParam = new MethodOption(maxTempTimeMethodOption);
        maxTempTimeParam = new UncertaintyParameter(maxTempTimeValue);
        maxTempTimePatternParam = new SamplerParameter(maxTempTimePattern);
    }

    // copy constructor
    TemperatureDisaggregator(TemperatureDisaggregator original, MeteorologicModel newParent) {
        // Settings are carried over, but listeners are rebuilt from the grid names. Windows, index
        // caches, value caches and the pattern series start empty and are filled on first use.
        super(original, newParent);
        lock = new ReentrantLock();
        // baseline disaggregation method settings
        this.sourceSettings = original.sourceSettings;
        this.disaggregationMethod = original.disaggregationMethod;
        disaggregationMethodOption = new MethodOption(original.disaggregationMethodOption);

        this.minGridName = original.minGridName;
        this.maxGridName = original.maxGridName;

        // The name is resolved in DataStore; when no temperature grid has that name, this copy
        // gets no listener for it.
        if (minGridName != null && !minGridName.isEmpty()) {
            DataStore dataStore = DataStore.getInstance();
            DataReference grid = dataStore.getGridRecord(minGridName, DataType.TEMPERATURE);
            if (grid != null) {
                minTempSource = newGridSource(grid);
            }
        }
        if (maxGridName != null && !maxGridName.isEmpty()) {
            DataStore dataStore = DataStore.getInstance();
            DataReference grid = dataStore.getGridRecord(maxGridName, DataType.TEMPERATURE);
            if (grid != null) {
                maxTempSource = newGridSource(grid);
            }
        }

        // time of maximum daily temperature settings
        maxTempTimeMethod = original.maxTempTimeMethod;
        maxTempTimeMethodParam = new MethodOption(original.maxTempTimeMethodParam);
        maxTempTimeParam = new UncertaintyParameter(original.maxTempTimeParam);
        maxTempTimePatternParam = new SamplerParameter(original.maxTempTimePatternParam);
    }

    @Override
    public void dispose3() {
        // Index caches are invalidated so the next lookup rebuilds them, value caches are emptied,
        // and the listeners and pattern series are disposed. The pattern source is nulled so
        // getAnnualPatternSource resolves it again.
        super.dispose3();
        if (minTempGrid != null) {
            minTempGrid.invalidate();
        }
        if (maxTempGrid != null) {
            maxTempGrid.invalidate();
        }
        hourlyCache.clear();
        minCache.clear();
        maxCache.clear();
        prevDayMaxCache.clear();
        nextDayMinCache.clear();

        if (minTempSource != null) {
            minTempSource.dispose();
        }
        if (maxTempSource != null) {
            maxTempSource.dispose();
        }
        if (annualPatternCache != null) {
            annualPatternCache.dispose();
        }
        annualPatternSource = null;
    }

    private DataListenerBase newGridSource(DataReference source) {
            // Every call creates a new ForwardingDataListener bound to this method and the given
            // reference.
            return new ForwardingDataListener(this, source);
    }

    private void setAnnualPatternSource(DataRecord source) {
        // Any previous series is disposed first. The record must be a ModifiedTracker or the cast
        // throws ClassCastException.
        Optional.ofNullable(annualPatternCache).ifPresent(TableSeriesBase::dispose);
        annualPatternCache = new AnnualPatternSeries(this, (ModifiedTracker) source);
    }



    @Override
    public TemperatureMethod getTemperatureType() {
        return TemperatureMethod.METSIM_TEMPERATURE;
    }

    @Override
    public boolean isGageBased() {
        return false;
    }

    @Override
    public boolean hasGridSources() {
        return true;
    }

    /**
     * Create a new record to hold computed time series values.
     */
    @Override
    public synchronized MetDataSource createComponent(MetRecord owner) {
        // The result record is sized to getStepCount steps and receives the same source data as
        // this method.
        MetDataSource ret = new MetSimTemperatureMethod(owner, getStepCount());
        ret.setSourceData(getSourceData());
        return ret;
    }
    

    @Override
    public synchronized MetDataSource copyComponent(MetDataSource simulation, MetRecord newOwner) {
        // The new record is copied from the existing one, and its end is set to the new owner's
        // end.
        MetDataSource ret = new MetSimTemperatureMethod((MetSimTemperatureMethod)simulation, newOwner);
        ret.setEnd(newOwner.getEnd());
        return ret;
    }

    /**
     * Counts the number of errors that would be encountered in a compute process.
     */
    @Override
    public int countWarnings(List<? extends MetRecord> records) {
        // Each configuration problem adds one and posts one message. The problems are a missing
        // grid name, a name with no grid in the store, or a grid that exists but is invalid; for
        // an invalid grid, the grid's own errors are reported first.
        int errorCount = 0;

        String minTemperatureGrid = getMinTempGridName();
        if (minTemperatureGrid == null || minTemperatureGrid.length() == 0) {
            errorCount++;
            postMessage(24375, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            GridDataSet grid = getMinSourceData();
            if (grid == null) {
                errorCount++;
                postMessage(24376,
                            new Object[]{minTemperatureGrid}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if (!grid.isValid()) {
                reportErrors(grid.getErrors(), ErrorDestination.DISPLAYLIST);
                errorCount++;
                postMessage(
                    24377, 
                    new Object[]{minTemperatureGrid}, 
                                    ErrorLevel.ERROR, 
                                    ErrorDestination.DISPLAYLIST);
            }
        }
        String maxTemperatureGrid = getMaxTempGridName();
        if (maxTemperatureGrid == null || maxTemperatureGrid.length() == 0) {
            errorCount++;
            postMessage(24378, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            GridDataSet grid = getMaxSourceData();
            if (grid == null) {
                errorCount++;
                postMessage(24379,
                                    new Object[]{maxTemperatureGrid},
                                    ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
            } else if (!grid.isValid()) {
                reportErrors(grid.getErrors(), ErrorDestination.DISPLAYLIST);
                errorCount++;
                postMessage(
                    24377,
                    new Object[]{maxTemperatureGrid},
                                    ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
            }
        }


        // A fixed time must be valid and carry no uncertainty type. For an annual pattern, the
        // table must resolve, its own error count is added, and its data must report lastDefined
        // of at least 1.
        if (maxTempTimeMethod == MaxTempTimeMethod.FIXED_VALUE) {
            Object[] tcode = {getMissingDataMethod().name()};
            ParameterValue tvalue = getMaxTempTimeParam();
            if (!tvalue.isValid()) {
                postMessage(24380, tcode, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (tvalue.getUncertaintyType() != 0) { // uncertainty - not supported
                postMessage(24381, tcode, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (maxTempTimeMethod == MaxTempTimeMethod.ANNUAL_PATTERN) {
            String patternSetting = getMaxTempTimePattern();
            AnnualPattern patternTable = getAnnualPatternSource();
            if (patternTable == null) {
                errorCount++;
                postMessage(24382,
                            new Object[]{patternSetting}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                errorCount += patternTable.countErrors();
                HecTimeArray times = new HecTimeArray();
                HecDoubleArray values = new HecDoubleArray();
                patternTable.getData(times, values);
                if (values.lastDefined() < 1) {
                    postMessage(
                        24383, new Object[]{patternSetting},
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        // The superclass's count is added to this method's own count.
        return errorCount + super.countWarnings(records);
    }

    @Override
    public void refreshAll(List<? extends MetRecord> records) {
        // The superclass refreshes first. Then the offset is cached so that later window lookups
        // start each day at midnight plus this many minutes, and a note is posted when the offset
        // is not zero.
        super.refreshAll(records);
        dayStartMinutes = getOffsetMinutes();
        notifyOffset();
    }

    /**
     * Compute time series values for all elements in the given list of records.
     */
    @Override
    public void updateFromBasins(List<? extends MetRecord> records, String typeName, Set<Measure> whatToCompute) {
        // All records are computed when this method's data source is requested; otherwise only the
        // subbasin records are.
        List<MetRecord> targets = whatToCompute.contains(getDataSource()) ? new ArrayList<>(records) : getSubbasinRecords(records);
        if (targets.isEmpty()) {
            return;
        }
        AbstractComputeRun centralProps = getProject();
        ZonedDateTime startDate = centralProps.getSimStart();
        // Nothing is computed when the run starts after getLastTimeOf for all targets.
        if (startDate != null && startDate.isAfter(getLastTimeOf(targets))) {
            return; // there aren't any temperatures for this run, so just return
        }

        // Each simulation gets a tally of missing steps and an accumulator for its daily series.
        // Records ending before the run start get neither and are not touched again.
        Map<MetDataSource, TemperatureAccumulator> tempSumDayMap = new HashMap<>();
        // Setup the cumulative sums and counts for each simulation
        List<TemperatureTally> counts = new ArrayList<>(); // Temperature counts for missing data
        List<MetRecord> subRecords = new ArrayList<>();
        for (MetRecord subbasin : targets) {
            subRecords.clear();
            subRecords.add(subbasin);
            // Skip records that end before the simulation start
            if ((startDate != null) && startDate.isAfter(getLastTimeOf(subRecords))) {
                continue;
            }

            MetDataSource simulation = subbasin.getTemperatureModel();
            counts.add(new TemperatureTally(simulation));
            tempSumDayMap.put(simulation, new TemperatureAccumulator(simulation));
        }

        double x;
        LocalDateTime endTime = centralProps.getEndTime();
        // Steps run from the run's first step up to but not including endTime. currentDate tracks
        // the date the accumulators are collecting for.
        TimeStep step = TimeStep.forRun(centralProps);
        LocalDate currentDate = step.getDate();
        while (step.getTime().isBefore(endTime)) {
            ModelConfig minTemperatureWindow = this.getMinWindow(step);
            ModelConfig maxTemperatureWindow = this.getMaxWindow(step);
            // With both windows present, each element is computed from its cells; otherwise every
            // simulation gets the fixed value below for this step, and the step counts as missing.
            if (minTemperatureWindow != null && maxTemperatureWindow != null) {
                int i = 0;
                for (TemperatureTally count : counts) {
                    TemperatureAccumulator sumDay = tempSumDayMap.get(count.simulation);

                    SpatialElement elem = count.simulation.getOwner().getElement();
                    // Elements without a valid location are only counted here. After every tally
                    // for this step is visited, a nonzero count throws ModelException, so one bad
                    // element ends the run at the first step.
                    if (elem.isValid()) {
                        int[] mincellVal = getMinTempGrid().getIndices(elem);
                        int[] maxcellVal = getMaxTempGrid().getIndices(elem);

                        // Cell values come from the minWindow and maxWindow fields that the two
                        // getters above refresh for this day.
                        double mincellValue = minWindow.valueAt(mincellVal);
                        double maxcellValue = maxWindow.valueAt(maxcellVal);

                        x = interpolateTemperature(mincellValue, maxcellValue, step, elem);
                        // A missing result is still written and accumulated; it is only counted
                        // for the report after the loop.
                        if (StringUtil.isMissing(x)) {
                            count.missing++;
                        }
                        count.simulation.getTemperatureSeries().setValue(step, x);
                        // add hourly temperature value to daily temperature sum for this record
                        sumDay.accumulate(x);
                    } else {
                        Object[] msg = new Object[1];
                        msg[0] = elem.getBasin().getName();
                        postMessage(
                            25400,
                            msg,
                                            ErrorLevel.ERROR,
                                            ErrorDestination.DISPLAYLIST);
                        i++;
                    }
                }
                if (i > 0) {  // report number of elements without a valid location
                    Object[] msg = new Object[1];
                    msg[0] = Integer.toString(i);
                    postMessage(25401, 
                                msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException();
                }
            } else {
                for (TemperatureTally count : counts) {
                    count.missing = count.missing + 1;
                    count.simulation.getTemperatureSeries().setValue(step, -3.4028234663852886E38);
                }
            }
            // if current hour is end of the day, then compute daily sums from accumulated hourly temperatures
            step = step.next();
            // The step is advanced first and the dates compared afterwards, so a date is flushed
            // right after its last step. With hourly steps, moving from 23:00 to 00:00 on the next
            // date flushes the finished date.
            if (step.getDate().isAfter(currentDate)) {
                for (TemperatureTally count : counts) {
                    TemperatureAccumulator temps = tempSumDayMap.get(count.simulation);
                    temps.flush(currentDate);
                }
                currentDate = step.getDate();
            }
        }
        // The last date is flushed after the loop, so a run that ends partway through a day still
        // gets daily values for that partial day.
        for (TemperatureTally count : counts) {
            TemperatureAccumulator temps = tempSumDayMap.get(count.simulation);
            temps.flush(currentDate);
        }

        // Missing steps are a warning under a lenient missing-data method and an error otherwise;
        // only errors add to failed. Every series is finished before the final throw.
        int failed = 0;
        for (TemperatureTally count : counts) {
            if (count.missing > 0) {
                Object[] msg = new Object[2];
                msg[0] = Integer.toString(count.missing);
                msg[1] = count.simulation.getOwner().getName();
                if (getMissingDataMethod().isLenient()) {
                    postMessage(25402, msg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    postMessage(25402, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    failed++;
                }
            }
            MetDataSource simulation = count.simulation;
            simulation.getTemperatureSeries().finish();
            simulation.getDailyMinSeries().finish();
            simulation.getDailyMaxSeries().finish();
            simulation.getDailyMeanSeries().finish();
            // A simulation is marked computed only when its series holds values.
            if (simulation.getTemperatureSeries().hasValues()) {
                simulation.setComputed(true);
            }
        }
        if (failed > 0) {  // report number of missing temperatures
            Object[] msg = new Object[1];
            msg[0] = Integer.toString(failed);
            postMessage(25403, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
    }




    /**
     * Interpolates the temperature at a time step from the daily minimum and maximum temperatures.
     *
     * @param minTemperature minimum daily temperature
     * @param maxTemperature maximum daily temperature
     * @param step time step to be evaluated
     * @param elem the element being interpolated
     * @return interpolated temperature
     */
    private double interpolateTemperature(double minTemperature, double maxTemperature, TimeStep step, SpatialElement elem) {
        LocalDateTime dayStep = step.getDateTime();
        int dayOfYear = dayStep.getDayOfYear();
        // Minutes since midnight of the step's date, used as the x at which the spline is
        // evaluated; 13:30 gives 810.
        float minutesIntoDay = Duration.between(step.getDate().atStartOfDay(), step.getDateTime()).toMinutes();
        int nextDay = dayStep.plusDays(1).getDayOfYear();
        double latitude = elem.getLatitude();
        double slope = elem.getSlope();
        // buildSpline uses the Sol.solarIndex results for today and tomorrow as the minute
        // positions of the daily minima, so they must satisfy the knot order it requires.
        int currIndex = Sol.solarIndex(dayOfYear, 0, latitude, slope);
        int nextIndex = Sol.solarIndex(nextDay, 0, latitude, slope);


        // The spline needs the neighbouring days as well: the previous day's maximum fixes its
        // start and the next day's minimum its end.
        int tomax = maxTempMinutes(step);
        double minTempNextDay = getNextDayMinTemperature(elem, step);
        double prevDayMax = getPrevDayMaxTemperature(elem, step);

        UnivariateFunction minSpline = buildSpline(tomax, prevDayMax, currIndex, minTemperature, maxTemperature, nextIndex, minTempNextDay);

        // A new spline is fitted on every call, that is once per element per step.
        return minSpline.value(minutesIntoDay);
    }


    private int maxTempMinutes(TimeStep step) {
        // minutes after midnight at which the daily maximum temperature occurs
        MaxTempTimeMethod method = getMaxTempTimeMethod();

        // A fixed value comes from the parameter as an int. An annual pattern is read at this
        // step, with 1200 minutes used when no pattern source resolves. The long cast truncates
        // toward zero, and toIntExact throws ArithmeticException outside the int range. Any other
        // method throws IllegalArgumentException.
        if (MaxTempTimeMethod.FIXED_VALUE.equals(method)) {
            return getMaxTempTimeParam().intValue();
        } else if (MaxTempTimeMethod.ANNUAL_PATTERN.equals(method)) {
            AnnualPattern minTempTimePattern = getAnnualPatternSource();
            return Math.toIntExact((long) patternValue(minTempTimePattern, step, 1200));
        } else {
            throw new IllegalArgumentException("Invalid time to max daily temperature method: " + method);
        }
    }

    private double patternValue(AnnualPattern source, TimeStep step, int defaultValue) {
        // Any non-null source is read at this step, passing 1 as the second argument of valueAt.
        if (source == null) {
            return defaultValue; // default when no pattern is defined
        }
        return source.valueAt(step, 1);
    }



    /**
     * Six knots in minutes from the current midnight. E.g. tomax 900, dayIndex 360 and nextIndex
     * 350 give x = -1440, -540, 360, 900, 1790, 2880. AkimaSplineInterpolator needs at least five
     * points with strictly increasing x, so tomax must exceed 0 and lie between dayIndex and
     * 1440+nextIndex, dayIndex must exceed tomax-1440, and nextIndex must be below 1440; otherwise
     * interpolate throws.
     */
    UnivariateFunction buildSpline(int tomax, double prevDayMax, int dayIndex, double minTemperature,
                                               double maxTemperature, int nextIndex, double minTempNextDay) {
        List<Integer> x = new ArrayList<>();
        List<Double> y = new ArrayList<>();
        // x values are minutes relative to the current day's midnight
        x.add(-24*60);
        y.add(prevDayMax);  // add previous day max at previous day midnight

        x.add(tomax - 24*60);
        y.add(prevDayMax);  // add previous day max at its time of maximum

        x.add(dayIndex);
        y.add(minTemperature);
        
        x.add(tomax);
        y.add(maxTemperature);

        x.add(24*60+nextIndex);
        y.add(minTempNextDay);

        x.add(2*24*60);
        y.add(minTempNextDay); // add next day min at the end of the next day
        
        // The integer minutes are widened to double because the interpolator takes double arrays.
        double[] xs = x.stream().mapToDouble(Integer::intValue).toArray();
        double[] ys = y.stream().mapToDouble(Double::doubleValue).toArray();
        UnivariateInterpolator si = new AkimaSplineInterpolator();

        return si.interpolate(xs, ys);
    }


    /**
     * Change the name of the grid to use for minimum temperature data.
     *
     * @param name the name of the new minimum temperature grid
     */
    public synchronized void setMinTempGridName(String name) {
        // An unchanged name, null included, returns at once, so children are not disposed or
        // updated again.
        if (Objects.equals(minGridName, name)) {
            return;
        }
        minGridName = name;

        // The old listener is disposed before the lookup; when the store has no temperature grid
        // of this name, no new listener is made.
        if (minTempSource != null) {
            minTempSource.dispose();
        }
        DataStore dataStore = DataStore.getInstance();
        DataReference grid = dataStore.getGridRecord(minGridName, DataType.TEMPERATURE);
        if (grid != null) {
            minTempSource = newGridSource(grid);
        }
        // Children get the name after their state is disposed.
        propagateMinGridName(minGridName);
    }

    /**
     * Change the name of the grid to use for maximum temperature data.
     *
     * @param name the name of the new maximum temperature grid
     */
    public synchronized void setMaxTempGridName(String name) {
        // Same steps as setMinTempGridName, applied to the maximum grid and its listener.
        if (Objects.equals(maxGridName, name)) {
            return;
        }
        maxGridName = name;
        if (maxTempSource != null) {
            maxTempSource.dispose();
        }
        DataStore dataStore = DataStore.getInstance();
        DataReference grid = dataStore.getGridRecord(maxGridName, DataType.TEMPERATURE);
        if (grid != null) {
            maxTempSource = newGridSource(grid);
        }
        propagateMaxGridName(maxGridName);
    }

    public synchronized String getMinTempGridName() {
        lock.lock();
        try {
            return minGridName;
        } finally {
            lock.unlock();
        }
    }

    public synchronized String getMaxTempGridName() {
        lock.lock();
        try {
            return maxGridName;
        } finally {
            lock.unlock();
        }
    }


    public void setMaxTempTimeMethod(MaxTempTimeMethod method) {
        // Only a real change updates the enum, the stored option and the children. The enum field
        // is what countWarnings, maxTempMinutes and writeReport read.
        if (maxTempTimeMethod != method) {
            maxTempTimeMethod = method;
            maxTempTimeMethodParam.setValue(method);
            propagateTimeMethod();
        }
    }
    
    private void applyMaxTempTimeMethod(String method) {
        // fromString parses the keyword text read from a parameter block.
        setMaxTempTimeMethod(MaxTempTimeMethod.fromString(method));
    }

    /**
     * Each propagation clears the children's state before pushing the new setting to every
     * MetSimSettingsListener child.
     */
    private void propagateTimeMethod() {
        dispose3Children();
        getChildren().stream()
            .filter(MetSimSettingsListener.class::isInstance).map(MetSimSettingsListener.class::cast)
            .forEach(listenerStub -> listenerStub.setMaxTempTimeMethod(maxTempTimeMethod));
    }

    public synchronized void setMaxTempTimeValue(String maxTempParam) {
        // Both text setters pass the string to setParameterValue for the same parameter; a change
        // there reaches children through onItemChanged.
        setParameterValue(maxTempTimeParam, maxTempParam);
    }

    /**
     * @param pattern path of the annual pattern
     */
    public synchronized void setMaxTempTimePatternValue(String pattern) {
        // When setValue reports false, the call ends before the cache is touched or children are
        // notified.
        if (!maxTempTimePatternParam.setValue(pattern)) {
            return;
        }
        if (annualPatternCache != null) {
            annualPatternCache.dispose();
            annualPatternCache = null;
        }

        // When no table matches the path, annualPatternCache stays null.
        AnnualPattern source = DataStore.findTable(pattern, DataType.PARAMETER_VALUE_PATTERN);
        if (source != null) {
            setAnnualPatternSource(source);
        }
        
        // Children get the parameter's stored value, not the raw argument.
        propagateMaxTempTimePattern(maxTempTimePatternParam.getValue());
    }
    
    private void propagateMaxTempTimePattern(String pattern) {
        dispose3Children();
        getChildren().stream()
            .filter(MetSimSettingsListener.class::isInstance).map(MetSimSettingsListener.class::cast)
            .forEach(listenerStub -> listenerStub.setMaxTempTimePattern(pattern));
    }

    public synchronized void setMaxTempTimeValueFromText(String maxTempTime) {
        setParameterValue(maxTempTimeParam, maxTempTime);
    }

    /**
     * Set the method to use to compute disaggregated temperature values.
     */
    public void setDisaggregationMethod(TemporalDisaggregationMethod method) {
        // Objects.equals allows null on either side; the option and children change only when the
        // method really changes.
        if (!Objects.equals(disaggregationMethod, method)) {
            disaggregationMethod = method;
            disaggregationMethodOption.setValue(method);
            propagateDisaggregationMethod();
        }
    }

    private void applyDisaggregationMethod(String method) {
        setDisaggregationMethod(TemporalDisaggregationMethod.fromString(method));
    }
    
    private void propagateDisaggregationMethod() {
        dispose3Children();
        var children = getChildren().stream()
                .filter(MetSimSettingsListener.class::isInstance).map(MetSimSettingsListener.class::cast).toList();
        for (var child : children) {
            child.setDisaggregationMethod(disaggregationMethod);
        }
    }


    @Override
    @SuppressWarnings("rawtypes")
    protected void onItemChanged(Parameter<?> item) {
        // Children are disposed for any changed item, but only a time-of-maximum change is passed
        // on, as a new ParameterValue built from the item's value. The value must be a
        // ParameterValue and the option a SampleKey, or the casts throw ClassCastException.
        dispose3Children();
        ParameterValue value = new ParameterValue(((ParameterValue) item.getValue()));
        SampleKey key = (SampleKey) item.getOption();
        var children = getChildren().stream()
                .filter(MetSimSettingsListener.class::isInstance).map(MetSimSettingsListener.class::cast).toList();
        for (var child : children) {
            // only the time of maximum daily temperature is forwarded
            if (key == SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE) {
                child.setMaxTempTime(value);
            }
        }
    }


    /**
     * Sets new source settings.
     *
     * @param dataSource the new source settings
     */
    public synchronized void setSourceSettings(GridTimeMode dataSource) {
        // An equal setting returns early, so children are disposed and updated only on a change.
        if (sourceSettings.equals(dataSource)) {
            return;
        }
        sourceSettings = dataSource;
        propagateSourceSettings();
    }


    /**
     * Returns the type of the current source settings.
     */
    public TimeSeriesDataType getSourceType() {
        return sourceSettings.getType();
    }

    public synchronized int getOffsetMinutes() {
        // The result depends on the project and on the maximum-temperature grid; refreshAll stores
        // it in dayStartMinutes for the window getters.
        return sourceSettings.offsetMinutes(getProject(), getMaxSourceData());
    }

    private LocalDateTime getSourceStartTime() {
        // The maximum-temperature grid must resolve here, since its start time is read directly.
        return getMaxSourceData().getStartTime().toLocalDateTime();
    }

    private void notifyOffset() {
        // Whole hours come from integer division, e.g. 150 minutes gives 2. The note shows the
        // grid start and that start minus those hours.
        if (getOffsetMinutes() == 0) {
            return;
        }
        int offsetHours = getOffsetMinutes() / 60;
        LocalDateTime source = getSourceStartTime();
        LocalDateTime simulation = source.minus(Duration.ofHours(offsetHours));
        String dataTypeName = DataType.TEMPERATURE.getDisplayName();
        ErrorProcessor.notifyError(25660, 
                                new Object[]{dataTypeName, offsetHours, 
                                    DateTimes.formatDateAndLocalHourMinute(source), 
                                    DateTimes.formatDateAndLocalHourMinute(simulation)},
                                ErrorLevel.NOTE,
                                 ErrorDestination.DISPLAYLIST);
    }



    /**
     * Returns the temperature value for one element at a simulation time step.
     */
    @Override
    public double getTemperature(SpatialElement elem, TimeStep step) {
        // Linked elements whose simulation has data answer from it. All others are interpolated
        // from their cells in the current day windows.
        MetDataSource localSim = this.getSimulation(elem.getBasin().getName());
        if (elem.isLinked() && localSim.hasData()) {
            return localSim.getTemperature(step);
        }
        ModelConfig minTemperatureWindow = this.getMinWindow(step);
        ModelConfig maxTemperatureWindow = this.getMaxWindow(step);

        int[] mincellVal = getMinTempGrid().getIndices(elem);
        int[] maxcellVal = getMaxTempGrid().getIndices(elem);

        double mincellValue = minTemperatureWindow.valueAt(mincellVal);
        double maxcellValue = maxTemperatureWindow.valueAt(maxcellVal);

        return interpolateTemperature(mincellValue, maxcellValue, step, elem);
    }

    /**
     * Returns the temperature value for elements at a simulation time step.
     */
    @Override
    public double[] getTemperatures(SpatialElement[] elements, TimeStep step) {
        // Unlike getTemperature, a linked element with data is still interpolated here, using the
        // minimum and maximum from its simulation instead of from the grid.
        double[] temps = new double[elements.length];
        Arrays.fill(temps,Double.NaN);

        double[] mincellValues = new double[elements.length];
        Arrays.fill(mincellValues, Double.NaN);
        double[] maxcellValues = new double[elements.length];
        Arrays.fill(maxcellValues, Double.NaN);

        ModelConfig minWindow = getMinWindow(step);
        ModelConfig maxWindow = getMaxWindow(step);

        int[] mincellVal;
        int[] maxcellVal;
        for (int i = 0; i < elements.length; ++i) {
            SpatialElement element = elements[i];
            MetDataSource localSim = this.getSimulation(element.getBasin().getName());
            if (element.isLinked() && localSim.hasData()) {
                mincellValues[i] = localSim.getMinTemperature(step);
                maxcellValues[i] = localSim.getMaxTemperature(step);

            } else {
                mincellVal = getMinTempGrid().getIndices(element);
                maxcellVal = getMaxTempGrid().getIndices(element);

                mincellValues[i] = minWindow.valueAt(mincellVal);
                maxcellValues[i] = maxWindow.valueAt(maxcellVal);
            }
            temps[i] = interpolateTemperature(mincellValues[i], maxcellValues[i], step, element);
        }
        return temps;
    }

    @Override
    public double getDailyAverage(SpatialElement elem, TimeStep step) {
        // The single element goes through getDailyAverages so that it shares the daily cache.
        return getDailyAverages(new SpatialElement[]{elem}, step)[0];
    }

    @Override
    public double[] getDailyAverages(SpatialElement[] elements, TimeStep step) {
        double[] averages = new double[elements.length];
        Arrays.fill(averages, Double.NaN);
        ModelConfig minTemperatureWindow = this.getMinWindow(step);
        ModelConfig maxTemperatureWindow = this.getMaxWindow(step);
        int dayOfYear = step.getDate().getDayOfYear();
        // A day not yet cached empties the map before this day's inner map is created.
        if(!hourlyCache.containsKey(dayOfYear)) {
            hourlyCache.clear();
        }
        Map<SpatialElement, Double> myMap = hourlyCache.computeIfAbsent(dayOfYear, k -> new ConcurrentHashMap<>());
        for (int i = 0; i < elements.length; ++i) {
            SpatialElement element = elements[i];
            Double myTemp;
            // A cached NaN counts as absent and is recomputed.
            if (((myTemp = myMap.get(element)) == null) || Double.isNaN(myTemp)) {
                MetDataSource localSim = this.getSimulation(element.getBasin().getName());
                if (element.isLinked() && localSim.hasData()) {
                    averages[i] = localSim.getDailyValue(step);
                } else {
                    // The mean of 24 hourly values starting at midnight of the step's date, all
                    // built from that date's minimum and maximum; hours summing to 240 give 10.0.
                    double sum = 0.0;
                    TimeStep hour = TimeStep.of(step.getDate().atStartOfDay(), 60);

                    int[] mincellVal = getMinTempGrid().getIndices(element);
                    int[] maxcellVal = getMaxTempGrid().getIndices(element);

                    double mincellValue = minTemperatureWindow.valueAt(mincellVal);
                    double maxcellValue = maxTemperatureWindow.valueAt(maxcellVal);

                    for (int tstep = 0; tstep < 24; ++tstep, hour = hour.next()) {
                        sum += interpolateTemperature(mincellValue, maxcellValue, hour, element);
                    }
                    averages[i] = (sum / 24.0);
                }
                // Linked results are cached as well, keyed by the same element.
                myMap.put(element, averages[i]);
            } else {
                averages[i] = myTemp;
            }
        }
        return averages;
    }

    @Override
    public double getMinTemperature(SpatialElement elem, TimeStep step) {
        MetDataSource localSim = this.getSimulation(elem.getBasin().getName());
        if (elem.isLinked() && localSim.hasData()) {
            return localSim.getMinTemperature(step);
        }
        // The window is fetched even when the cache will answer, because moving to a new day
        // clears minCache there. Reading the cache first could return the previous day's value.
        ModelConfig minTemperatureWindow = this.getMinWindow(step);
        double value;
        if (minCache.containsKey(elem) && !Double.isNaN(value = minCache.get(elem))) {
            return value;
        }
        value = minTemperatureWindow.valueAt(getMinTempGrid().getIndices(elem));
        minCache.put(elem, value);
        return value;
    }
    
    @Override
    public double[] getMinTemperatures(SpatialElement[] elements, TimeStep step) {
        double[] temps = new double[elements.length];
        Arrays.fill(temps, Double.NaN);
        Double myTemp;
        ModelConfig minWindow = getMinWindow(step);
        for (int i = 0; i < elements.length; ++i) {
            SpatialElement element = elements[i];
            // Shares minCache with getMinTemperature. The window is fetched once before the loop
            // so the cache belongs to this step's day, and linked values are cached too.
            if (!minCache.containsKey(element) || ((myTemp = minCache.get(element)) == null) || Double.isNaN(myTemp)) {
                MetDataSource localSim = this.getSimulation(element.getBasin().getName());
                if (element.isLinked() && localSim.hasData()) {
                    temps[i] = localSim.getMinTemperature(step);
                } else {
                    temps[i] = minWindow.valueAt(getMinTempGrid().getIndices(element));
                }
                minCache.put(element, temps[i]);
            } else {
                temps[i] = myTemp;
            }
        }
        return temps;
    }

    private double getNextDayMinTemperature(SpatialElement elem, TimeStep step) {
        // A step one day ahead selects the next date's window, which has its own field and cache,
        // so the current day's minimum window is left alone.
        TimeStep nextDayStep = step.plusMinutes(24*60);
        MetDataSource localSim = this.getSimulation(elem.getBasin().getName());
        if (elem.isLinked() && localSim.hasData()) {
            return localSim.getMinTemperature(nextDayStep);
        }
        // As in getMinTemperature, the window call comes first so that nextDayMinCache is cleared
        // on a day change.
        ModelConfig minTemperatureWindow = this.getNextDayMinWindow(nextDayStep);
        double value;
        if (nextDayMinCache.containsKey(elem) && !Double.isNaN(value = nextDayMinCache.get(elem))) {
            return value;
        }
        value = minTemperatureWindow.valueAt(getMinTempGrid().getIndices(elem));
        nextDayMinCache.put(elem, value);
        return value;
    }

    @Override
    public double getMaxTemperature(SpatialElement elem, TimeStep step) {
        MetDataSource localSim = this.getSimulation(elem.getBasin().getName());
        if (elem.isLinked() && localSim.hasData()) {
            return localSim.getMaxTemperature(step);
        }
        // The window call comes first so that maxCache is cleared when the day changes.
        ModelConfig maxTemperatureWindow = this.getMaxWindow(step);
        double value;
        if (maxCache.containsKey(elem) && !Double.isNaN(value = maxCache.get(elem))) {
            return value;
        }
        value = maxTemperatureWindow.valueAt(getMaxTempGrid().getIndices(elem));
        maxCache.put(elem, value);
        return value;
    }

    @Override
    public double[] getMaxTemperatures(SpatialElement[] elements, TimeStep step) {
        double[] temps = new double[elements.length];
        Arrays.fill(temps, Double.NaN);
        Double myTemp;
        ModelConfig maxWindow = getMaxWindow(step);
        for (int i = 0; i < elements.length; ++i) {
            SpatialElement element = elements[i];
            if (!maxCache.containsKey(element) || ((myTemp = maxCache.get(element)) == null) || Double.isNaN(myTemp)) {
                MetDataSource localSim = this.getSimulation(element.getBasin().getName());
                if (element.isLinked() && localSim.hasData()) {
                    temps[i] = localSim.getMaxTemperature(step);
                } else {
                    temps[i] = maxWindow.valueAt(getMaxTempGrid().getIndices(element));
                }
                maxCache.put(element, temps[i]);
            } else {
                temps[i] = myTemp;
            }
        }
        return temps;
    }

    private double getPrevDayMaxTemperature(SpatialElement elem, TimeStep step) {
        // Linked elements use their simulation's daily value for the previous date; others read
        // the maximum grid for that date.
        LocalDate prevDay = step.getDate().minusDays(1);
        MetDataSource localSim = this.getSimulation(elem.getBasin().getName());
        if (elem.isLinked() && localSim.hasData()) {
            return localSim.getDailyValue(prevDay);
        }
        // The window call comes first so that prevDayMaxCache is cleared when the date changes.
        ModelConfig maxTemperatureWindow = this.getPrevDayMaxWindow(prevDay);
        double value;
        if (prevDayMaxCache.containsKey(elem) && !Double.isNaN(value = prevDayMaxCache.get(elem))) {
            return value;
        }
        value = maxTemperatureWindow.valueAt(getMaxTempGrid().getIndices(elem));
        prevDayMaxCache.put(elem, value);
        return value;
    }

    
    private ModelConfig getMinWindow(TimeStep step) {
        // Time window start/end
        LocalDateTime startTime = step.getDate().atStartOfDay().plusMinutes(this.dayStartMinutes);
        // With dayStartMinutes 360, a step at any hour of a date, 03:00 included, maps to the
        // window from 06:00 that date to 06:00 the next.
        LocalDateTime endTime = startTime.plusDays(1);
        // If the minimum temperature window already covers this day, then keep it as is
        if (minWindow == null || !(minWindow.getStart().equals(startTime) && minWindow.getEnd().equals(endTime))) {
            minCache.clear();
            GridDataSet minMaxTemperatureGrid = getMinSourceData();
            // A missing source returns an empty window without storing it, so the next call tries
            // the lookup again.
            if(minMaxTemperatureGrid == null) {
                return ModelConfig.empty();
            }

            // Reading starts at the grid's own start only when that start is later than the window
            // start and truncates to it. With no offset and a grid starting at 06:00 on the
            // window's date, the read covers 06:00 to 06:00 the next day; otherwise the read
            // starts at the window start.
            LocalDateTime actualiestart = minMaxTemperatureGrid.getStartTime().toLocalDateTime();
            LocalDateTime readStart = actualiestart.isAfter(startTime) && actualiestart.truncatedTo(ChronoUnit.DAYS).equals(startTime)
                    ? actualiestart
                    : startTime;

            // Retrieve minimum data at time step
            FloatGrid minimumData = minMaxTemperatureGrid.read(readStart, readStart.plusDays(1), 2);

            // The stored window keeps the computed start and end, not readStart, so the equality
            // check matches on later steps of the same day.
            if (minimumData == null) {
                minWindow = ModelConfig.empty();
            } else {
                minWindow = ModelConfig.builder()
                        .grid(minimumData)
                        .start(startTime)
                        .end(endTime)
                        .build();
            }

        }
        return minWindow;
    }

    /**
     * Same rules as getMinWindow but with its own field and cache; callers pass a step already
     * moved one day ahead.
     */
    private ModelConfig getNextDayMinWindow(TimeStep step) {
        // Time window start/end
        LocalDateTime startTime = step.getDate().atStartOfDay().plusMinutes(this.dayStartMinutes);
        LocalDateTime endTime = startTime.plusDays(1);
        // If the minimum temperature window already covers this day, then keep it as is
        if (minWindowNextDay == null || !(minWindowNextDay.getStart().equals(startTime) && minWindowNextDay.getEnd().equals(endTime))) {
            nextDayMinCache.clear();
            GridDataSet minMaxTemperatureGrid = getMinSourceData();
            if(minMaxTemperatureGrid == null) {
                return ModelConfig.empty();
            }

            LocalDateTime actualiestart = minMaxTemperatureGrid.getStartTime().toLocalDateTime();
            LocalDateTime readStart = actualiestart.isAfter(startTime) && actualiestart.truncatedTo(ChronoUnit.DAYS).equals(startTime)
                    ? actualiestart
                    : startTime;

            // Retrieve minimum data at time step
            FloatGrid minimumData = minMaxTemperatureGrid.read(readStart, readStart.plusDays(1), 2);
            
            if (minimumData == null) {
                minWindowNextDay = ModelConfig.empty();
            } else {
                minWindowNextDay = ModelConfig.builder()
                        .grid(minimumData)
                        .start(startTime)
                        .end(endTime)
                        .build();
            }
        }
        return minWindowNextDay;
    }

    /**
     * Same rules as getMinWindow, applied to the maximum grid and maxCache.
     */
    private ModelConfig getMaxWindow(TimeStep step) {
        // Time window start/end
        LocalDateTime startTime = step.getDate().atStartOfDay().plusMinutes(this.dayStartMinutes);
        LocalDateTime endTime = startTime.plusDays(1);
        // If the maximum temperature window already covers this day, then keep it as is
        if (maxWindow == null || !(maxWindow.getStart().equals(startTime) && maxWindow.getEnd().equals(endTime))) {
            maxCache.clear();
            GridDataSet minMaxTemperatureGrid = getMaxSourceData();
            if(minMaxTemperatureGrid == null) {
                return ModelConfig.empty();
            }
            LocalDateTime actualiestart = minMaxTemperatureGrid.getStartTime().toLocalDateTime();
            LocalDateTime readStart = actualiestart.isAfter(startTime) && actualiestart.truncatedTo(ChronoUnit.DAYS).equals(startTime)
                    ? actualiestart
                    : startTime;

            // Retrieve maximum data at time step
            FloatGrid maximumData = minMaxTemperatureGrid.read(readStart, readStart.plusDays(1), 2);

            if (maximumData == null) {
                maxWindow = ModelConfig.empty();
            } else {
                maxWindow = ModelConfig.builder()
                        .grid(maximumData)
                        .start(startTime)
                        .end(endTime)
                        .build();
            }
        }
        return maxWindow;
    }

    /**
     * Same rules, keyed by a date rather than a step, for the previous day's maximum and
     * prevDayMaxCache.
     */
    private ModelConfig getPrevDayMaxWindow(LocalDate step) {
        // Time window start/end
        LocalDateTime startTime = step.atStartOfDay().plusMinutes(this.dayStartMinutes);
        LocalDateTime endTime = startTime.plusDays(1);
        // If the maximum temperature window already covers this day, then keep it as is
        if (prevDayWindow == null || !(prevDayWindow.getStart().equals(startTime) && prevDayWindow.getEnd().equals(endTime))) {
            prevDayMaxCache.clear();
            GridDataSet minMaxTemperatureGrid = getMaxSourceData();
            if(minMaxTemperatureGrid == null) {
                return ModelConfig.empty();
            }
            LocalDateTime actualiestart = minMaxTemperatureGrid.getStartTime().toLocalDateTime();
            LocalDateTime readStart = actualiestart.isAfter(startTime) && actualiestart.truncatedTo(ChronoUnit.DAYS).equals(startTime)
                    ? actualiestart
                    : startTime;

            // Retrieve maximum data at time step
            FloatGrid maximumData = minMaxTemperatureGrid.read(readStart, readStart.plusDays(1), 2);

            if (maximumData == null) {
                prevDayWindow = ModelConfig.empty();
            } else {
                prevDayWindow = ModelConfig.builder()
                        .grid(maximumData)
                        .start(startTime)
                        .end(endTime)
                        .build();
            }
        }
        return prevDayWindow;
    }


    private GeometryIndexCache getMinTempGrid() {
        // The volatile field is returned without locking while it is valid. Otherwise a new cache
        // is built under the monitor from the current minimum grid's definition.
        GeometryIndexCache reference = minTempGrid;
        if (reference != null && reference.isValid()) {
            return reference;
        }
        synchronized (this) {
            minTempGrid = new GeometryIndexCache(getMinSourceData().getGridDefinition());
        }
        return minTempGrid;
    }


    private GeometryIndexCache getMaxTempGrid() {
        // Same pattern as getMinTempGrid, built from the maximum grid's definition.
        GeometryIndexCache reference = maxTempGrid;
        if (reference != null && reference.isValid()) {
            return reference;
        }
        synchronized (this) {
            maxTempGrid = new GeometryIndexCache(getMaxSourceData().getGridDefinition());
        }
        return maxTempGrid;
    }


    private GridDataSet getMinSourceData() {
        // The grid is looked up by the current name on every call, so a renamed grid is used from
        // the next call on.
        String myMinGridName = getMinTempGridName();
        DataStore dataStore = DataStore.getInstance();
        return dataStore.getGridSource(myMinGridName, DataType.TEMPERATURE);
    }

    private GridDataSet getMaxSourceData() {
        String myMaxGridName = getMaxTempGridName();
        DataStore dataStore = DataStore.getInstance();
        return dataStore.getGridSource(myMaxGridName, DataType.TEMPERATURE);
    }

    public TemporalDisaggregationMethod getDisaggregationMethod() {
        return disaggregationMethod;
    }

    public MaxTempTimeMethod getMaxTempTimeMethod() {
        return maxTempTimeMethod;
    }

    public synchronized ParameterValue getMaxTempTimeParam() {
        // Callers get a new ParameterValue built from the stored one.
        return new ParameterValue(maxTempTimeParam.getValue());
    }

    public synchronized String getMaxTempTimePattern() {
        return maxTempTimePatternParam.getValue();
    }
    
    private AnnualPattern getAnnualPatternSource() {
        // Resolved lazily: from the pattern series when one exists, otherwise by a table lookup on
        // the path. It stays null for an empty or null path, and once set it is reused until
        // dispose3 clears it.
        AnnualPattern reference = this.annualPatternSource;
        if (reference != null) {
            return reference;
        }
        synchronized (this) {
            String pathname = this.getMaxTempTimePattern();
            if (pathname != null && !pathname.isEmpty()) {
                if (annualPatternCache != null) {
                    this.annualPatternSource = (AnnualPattern) annualPatternCache.getSource();
                } else {
                    this.annualPatternSource = DataStore.findTable(pathname, DataType.PARAMETER_VALUE_PATTERN);
                }
            }
        }
        
        return this.annualPatternSource;
    }


    @Override
    public int replaceDataName(String typeItemName, String itemName, DataType currentType) {
        // Only temperature renames apply. The maximum name is checked first and the minimum only
        // when it does not match, so when both names equal typeItemName, only the maximum grid is
        // renamed and one match is counted.
        int matchCount = super.replaceDataName(typeItemName, itemName, currentType);
        if (currentType.equals(DataType.TEMPERATURE)) {
            if (DataKeys.temperatureKey().equals(typeItemName, getMaxTempGridName())) {
                if (!itemName.isEmpty()) {
                    setMaxTempGridName(itemName);
                } else {
                    setMaxTempGridName("");
                }
                matchCount++;
            } else if (DataKeys.temperatureKey().equals(typeItemName, getMinTempGridName())) {
                if (!itemName.isEmpty()) {
                    setMinTempGridName(itemName);
                } else {
                    setMinTempGridName("");
                }
                matchCount++;
            }
        }

        return matchCount;
    }

    @Override
    public void collectItems(DataChangeSet collection) {
        super.collectItems(collection);
        collectItems2(collection);
    }
    
    @Override
    public void collectItems2(DataChangeSet collection) {
        // Each non-empty grid name is added as a temperature DataChange; a null or empty name adds
        // nothing.
        String minTempGrid = getMinTempGridName();
        String maxTempGrid = getMaxTempGridName();
        if (minTempGrid != null && !minTempGrid.isEmpty()) {
            collection.add(new DataChange(collection, minTempGrid, DataType.TEMPERATURE));
        }
        if (maxTempGrid != null && !maxTempGrid.isEmpty()) {
            collection.add(new DataChange(collection, maxTempGrid, DataType.TEMPERATURE));
        }
    }


    @Override
    public void readParameters(List<ParameterLine> block) {
        // Loading is set to false before reading and true afterwards. readSettings runs first, and
        // lines it marks done are skipped below.
        setLoading(false);

        readSettings(block);
        for (ParameterLine line : block) {
            if (line.done) {
                continue;
            }
            // Keys are compared without case, and each matched line is marked done. The setters
            // called here also propagate their values to children during the load.
            if (line.key.compareToIgnoreCase("TemporalDisaggregationMethod") == 0) {
                applyDisaggregationMethod(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase(minTempGridName_kw)) {
                setMinTempGridName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase(maxTempGridName_kw)) {
                setMaxTempGridName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("TimeOfMaxDailyTemperatureMethod")) {
                applyMaxTempTimeMethod(line.value);
                line.done = true;
            } else if (SampleKey.fromString(line.getKey()) == SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE) {
                setMaxTempTimeValueFromText(line.value);
                line.done = true;
            } else if (SampleKey.fromString(line.getKey()) == SampleKey.TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN) {
                setMaxTempTimePatternValue(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            } 
        }

        // sourceSettings is parsed from the whole block and assigned directly, so, unlike
        // setSourceSettings, no children are updated.
        sourceSettings = GridTimeMode.parse(block);

        setLoading(true);
    }
    

    @Override
    public synchronized int writeReport(PrintWriter outBuffer) {
        // Writes the superclass report, then the disaggregation option and each non-empty grid
        // name. It follows with the time-of-maximum method and only the setting that method uses,
        // the source settings, and a closing End: line. The return value is always 0.
        super.writeReport(outBuffer);
        disaggregationMethodOption.writeReport(outBuffer);
        String temperatureGridName = getMinTempGridName();
        if (temperatureGridName != null && !temperatureGridName.isEmpty()) {
            outBuffer.println("     Minimum Temperature Grid Name: " + temperatureGridName);
        }
        String elevationGridName = getMaxTempGridName();
        if (elevationGridName != null && !elevationGridName.isEmpty()) {
            outBuffer.println("     Maximum Temperature Grid Name: " + elevationGridName);
        }

        outBuffer.println("     Time of Max Daily Temperature Method: " + maxTempTimeMethod.getDisplayName());
        if (maxTempTimeMethod == MaxTempTimeMethod.FIXED_VALUE) {
            maxTempTimeParam.printToVerbose(outBuffer, true);
        } else if (maxTempTimeMethod == MaxTempTimeMethod.ANNUAL_PATTERN) {
            maxTempTimePatternParam.printValue(outBuffer);
        }

        sourceSettings.write(outBuffer);

        outBuffer.println("End:");

        return 0;
    }

    @Override
    public void setTimeStep(int index) {


    }


    /**
     * Gets the parent's member children.
     */
    private List<MetSimSettingsListener> getChildrenStubs() {
        // The matching members are copied while holding the member list's monitor, so callers
        // iterate the copy without holding it.
        List<MetSimSettingsListener> ret = new ArrayList<>();
        List<MetGroupMember> children = getMembers();
        synchronized (children) {
            for (MetGroupMember child : children) {
                if (child instanceof MetSimSettingsListener stub) {
                    ret.add(stub);
                }
            }
        }
        return ret;
    }


    private void propagateMinGridName(String newName) {
        // Children are disposed and then given the new name, found through the getMembers snapshot
        // rather than getChildren.
        dispose3Children();
        for (MetSimSettingsListener child : getChildrenStubs()) {
            child.setMinTempGridName(newName);
        }
    }

    private void propagateMaxGridName(String newName) {
        dispose3Children();
        for (MetSimSettingsListener child : getChildrenStubs()) {
            child.setMaxTempGridName(newName);
        }
    }


    private void propagateSourceSettings() {
        // Every listener child receives the same GridTimeMode object that this method holds.
        dispose3Children();
        for (MetSimSettingsListener child : getChildrenStubs()) {
            child.setSourceSettings(sourceSettings);
        }
    }

    final void refreshData() {
        refreshChildren();
    }

    
    /**
     * Returns a copy of the named parameter of this method, set to the given zone.
     * 
     * @param name the name of the parameter
     * @param zone the storage zone
     * 
     * @return the parameter
     * @throws IllegalArgumentException if no parameter has the given name
     */
    public static Parameter<?> createParameter(String name, int zone) {
        // PARAMETERS holds only the time-of-maximum template, so only its name, in any case,
        // resolves. The copy is set to the zone before it is returned.
        for (Parameter<?> p : PARAMETERS) {
            if (p.getName().equalsIgnoreCase(name)) {
                var ret = p.copy();
                ret.setInstance(zone); 
                return ret;
            }
        }        
        throw new IllegalArgumentException(name + " is not a valid MetSim Temperature parameter");
    }
    

}
