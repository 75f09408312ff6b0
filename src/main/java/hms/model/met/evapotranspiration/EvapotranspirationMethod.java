package hms.model.met.evapotranspiration;

import static hms.ErrorDestination.DISPLAYLIST;
import static hms.ErrorLevel.ERROR;
import static hms.ErrorLevel.NOTE;
import static hms.ErrorLevel.WARNING;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.data.DataPaths;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.WindSpeedMethod;
import hms.model.project.AbstractComputeRun;
import hms.ParameterValue;
import hms.util.HecTimeConverter;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the parameters and methods used to compute sub-basin evapotranspiration.
 */

public abstract
class EvapotranspirationMethod extends MetGroup {

    private static final Logger LOGGER = Logger.getLogger(EvapotranspirationMethod.class.getName());
    protected boolean started = false;
    /**
     * Used by setTimeStepAll, writeSummary and hasComponent. It is cleared in dispose3.
     */
    protected List<RecordComponent> components = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param params
     *            The owning model.
     */

    EvapotranspirationMethod(MeteorologicModel params) {
        super(params);
    }

    /**
     * Constructor.
     */

    EvapotranspirationMethod(EvapotranspirationMethod copy, MeteorologicModel params) {
        super(params);
        // Only the last-modified time is carried over. The components and the started flag are not
        // copied.
        setLastModifiedTime(copy.getLastModifiedTime());
    }

    /**
     * Create an EvapotranspirationMethod of a specified type.
     *
     * @param type
     *            EvapotranspirationKind
     * @param owner
     *            MetStation
     * @return EvapotranspirationMethod
     */
    public static EvapotranspirationMethod create(EvapotranspirationKind type, MeteorologicModel owner) {
        EvapotranspirationMethod evapMethod;
        // An unhandled kind falls back to NoEvapotranspirationMethod and posts error 20375 instead
        // of throwing, unlike copy.
        switch (type) {
        case HAMON:
            evapMethod = new HamonMethod(owner);
            break;
        case HARGREAVES:
            evapMethod = new HargreavesMethod(owner);
            break;
        case GRIDDED_HAMON:
            evapMethod = new GriddedHamonMethod(owner);
            break;
        case GRIDDED_HARGREAVES:
            evapMethod = new GriddedHargreavesMethod(owner);
            break;
        case MONTHLY_EVAP:
            evapMethod = new MonthlyEvapMethod(owner);
            break;
        case PENMAN_MONTEITH:
            evapMethod = new PenmanMonteithMethod(owner);
            break;
        case PRIESTLEY_TAYLOR:
            evapMethod = new PriestleyTaylorMethod(owner);
            break;
        case NONE_EVAPOTRANS:
            evapMethod = new NoEvapotranspirationMethod(owner);
            break;
        case ANNUAL_EVAP:
            evapMethod = new AnnualEvapMethod(owner);
            break;
        case GRIDDED_PRIESTLEY_TAYLOR:
            evapMethod = new GriddedPriestleyTaylorMethod(owner);
            break;
        case GRIDDED_PENMAN_MONTEITH:
            evapMethod = new GriddedPenmanMonteithMethod(owner);
            break;
        case SPECIFIED_ET:
            evapMethod = new SpecifiedEtMethodParams(owner);
            break; 
            
        case INTERPOLATED_ET:
            evapMethod = new InterpolatedEtMethod(owner);
            break; 

        default:
            evapMethod = new NoEvapotranspirationMethod(owner);
            ErrorProcessor.notifyError(20375, new Object[] { type.toString() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return evapMethod;
    }

    /**
     * Create an EvapotranspirationMethod from another EvapotranspirationMethod
     *
     * @param method
     *            The EvapotranspirationMethod from which to create the new one
     * @param owner
     *            The owner of the new method
     * @return a copy of the input EvapotranspirationMethod
     */
    public static EvapotranspirationMethod copy(EvapotranspirationMethod method, MeteorologicModel owner) {
        EvapotranspirationMethod evapMethod;
        // Each cast requires the source's runtime class to match its reported type, or a
        // ClassCastException is thrown. NONE, SPECIFIED and INTERPOLATED take the base type.
        switch (method.getType()) {
        case HAMON:
            evapMethod = new HamonMethod((HamonMethod) method, owner);
            break;
        case HARGREAVES:
            evapMethod = new HargreavesMethod((HargreavesMethod) method, owner);
            break;
        case GRIDDED_HAMON:
            evapMethod = new GriddedHamonMethod((GriddedHamonMethod) method, owner);
            break;
        case GRIDDED_HARGREAVES:
            evapMethod = new GriddedHargreavesMethod((GriddedHargreavesMethod) method, owner);
            break;
        case MONTHLY_EVAP:
            evapMethod = new MonthlyEvapMethod((MonthlyEvapMethod) method, owner);
            break;
        case PENMAN_MONTEITH:
            evapMethod = new PenmanMonteithMethod((PenmanMonteithMethod) method, owner);
            break;
        case PRIESTLEY_TAYLOR:
            evapMethod = new PriestleyTaylorMethod((PriestleyTaylorMethod) method, owner);
            break;
        case NONE_EVAPOTRANS:
            evapMethod = new NoEvapotranspirationMethod(method, owner);
            break;
        case ANNUAL_EVAP:
            evapMethod = new AnnualEvapMethod((AnnualEvapMethod) method, owner);
            break;
        case GRIDDED_PRIESTLEY_TAYLOR:
            evapMethod = new GriddedPriestleyTaylorMethod((GriddedPriestleyTaylorMethod) method, owner);
            break;
        case GRIDDED_PENMAN_MONTEITH:
            evapMethod = new GriddedPenmanMonteithMethod((GriddedPenmanMonteithMethod) method, owner);
            break;
        case SPECIFIED_ET:
            evapMethod = new SpecifiedEtMethodParams(method, owner);
            break;            
        case INTERPOLATED_ET:
            evapMethod = new InterpolatedEtMethod(method, owner);
            break; 
            
        default:
            // Unlike create, an unhandled type throws here.
            throw new IllegalArgumentException("Evapotranspiration method: " + method.getType());
        }
        return evapMethod;
    }

    @Override
    public void dispose3() {
        super.dispose3();
        // The superclass disposes first, then the component cache is emptied.
        components.clear();
    }

    /**
     * Returns the category type.
     *
     * @return The category type.
     */

    @Override
    public final Measure getDataSource() {
        return Measure.EVAPOTRANSPIRATION;
    }

    /**
     * Returns true if the method type is gridded.
     *
     * @return True if the method type is gridded.
     */

    @Override
    public boolean dispose() {
        // dispose only reports whether the type is gridded. isFinished returns the opposite.
        return getType().isGridded();
    }

    /**
     * Returns the negation of dispose().
     *
     * @return True if the method type is not gridded.
     */

    @Override
    public boolean isFinished() {
        return !dispose();
    }

    /**
     * Returns true if the method uses default values, false otherwise.
     *
     * @return True if the method uses default values, false otherwise.
     */

    public boolean usesDefault() {
        return false;
    }

    /**
     * Return the day basis for this MetStation.
     * 
     * @return The Day Basis.
     */

    public int getDayBasis() {
        // Returns the model's unit-system value.
        return getModel().getUnitSystem();
    }

    /**
     * Sets the time step for all components associated with the method.
     *
     * @param timeStepMinutes
     *            Time step, in minutes.
     */

    public synchronized void setTimeStepAll(int timeStepMinutes) {
        for (RecordComponent component : components) {
            component.setTimeStep(timeStepMinutes);
        }
    }

    /**
     * Returns the type of this evapotranspiration method.
     *
     * @return The method type.
     */

    public abstract EvapotranspirationKind getType();

    /**
     * Returns the type of this evapotranspiration method, as the model asks for it.
     *
     * @return The method type.
     */

    public EvapotranspirationKind getMethod() {
        return getType();
    }

    /**
     * Returns the measures whose data the method computes from.
     *
     * @return The measures the method depends on.
     */

    @Override
    public abstract Set<Measure> latestDataTime();

    /**
     * @return True if the method computes from air temperature.
     */
    protected boolean usesTemperature() {
        return latestDataTime().contains(Measure.AIR_TEMPERATURE);
    }

    /**
     * @return True if the method computes from atmospheric pressure.
     */
    protected boolean usesPressure() {
        return latestDataTime().contains(Measure.ATMOSPHERIC_PRESSURE);
    }

    /**
     * @return True if the method computes from the dew point.
     */
    protected boolean usesDewPoint() {
        return latestDataTime().contains(Measure.DEW_POINT);
    }

    /**
     * @return True if the method computes from wind speed.
     */
    protected boolean usesWind() {
        return latestDataTime().contains(Measure.WIND_SPEED);
    }

    /**
     * @return True if the method computes from shortwave radiation.
     */
    protected boolean usesShortwave() {
        return latestDataTime().contains(Measure.SHORTWAVE_RADIATION);
    }

    /**
     * @return True if the method computes from longwave radiation.
     */
    protected boolean usesLongwave() {
        return latestDataTime().contains(Measure.LONGWAVE_RADIATION);
    }

    /**
     * Returns true if the method creates its items locally; false by default.
     *
     * @return True if the items are created locally.
     */

    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean getParent() {
        return isLocal();
    }

    /**
     * Calculates the evaporation for the current compute time step for the specified element.
     *
     * @param el
     *            Element for which to compute evapotranspiration.
     * @param ts
     *            TimeStep the compute time step.
     * @return double Evaporation value (inches or mm for the time step).
     */

    public double getValue(SpatialElement el, TimeStep ts) {
        return computeEt(el, ts);
    }

    /**
     * Brings the method's data up to date after a model of an older version is read; nothing by
     * default.
     */

    public void reset() {
        // default - no action
    }

    /**
     * Reads the lines common to every method, the last modified date and time.
     *
     * @param lines
     *            List of parameter values.
     */

    public void readCommonRecords(List<hms.util.ParameterLine> lines) {
        applyProperties(lines);
    }

    /**
     * Writes the lines common to every method, the last modified date and time.
     *
     * @param out
     *            Print writer to handle the text.
     * @return zero.
     */

    public int writeParameters(PrintWriter out) {
        return writeModifiedInfo(out);
    }

    /**
     * Returns the order for the next component the method creates.
     *
     * @return One more than the number of components the model holds.
     */

    public int nextComponentIndex() {
        return getModel().getSubbasinList().size() + 1;
    }

    /**
     * Returns the current compute run.
     *
     * @return The run, or null.
     */

    public AbstractComputeRun getRun() {
        return getComputeRun();
    }

    /**
     * Returns the latest time that the method or the data of the records changed.
     *
     * @param records
     *            The records to consider.
     * @return The latest time.
     */

    public ZonedDateTime findLatestTime(List<?> records) {
        return computeLastModifiedTime(records);
    }

    /**
     * Reads the parameters from a basin model file.
     * 
     * @param lines
     *            List of parameter values.
     */

    public abstract void loadFromRecords(List<hms.util.ParameterLine> lines);

    /**
     * Checks dependencies of the method against the specified basin elements.
     *
     * @param vElement
     *            Vector of basin elements.
     * @return zero.
     */

    public int checkDependencies(List<BasinElement> vElement) {
        return 0;
    }

    /**
     * Returns a new TemperatureBasedEtMethod for the specified model with the default values for parameters.
     *
     * @param model
     *            Return a new TemperatureBasedEtMethod for the specified model.
     * @return TemperatureBasedEtMethod
     */

    public abstract BaseEtMethod createComponent(MetStation model);

    /**
     * Copies a TemperatureBasedEtMethod for the specified model.
     *
     * @param component
     *            TemperatureBasedEtMethod.
     * @param model
     *            Model to copy to.
     * @return TemperatureBasedEtMethod A copy of the TemperatureBasedEtMethod for the specified model.
     */

    public abstract BaseEtMethod copyComponent(BaseEtMethod component, MetStation model);
    
    /**
     * Attaches time-series records of the evapotranspiration model's main data category to this parent element, if any.
     *
     * @param records List of non-null time-series records.
     * @param recordName Name of data record.
     */
    public abstract void attachRecords(List<? extends MetRecord> records, String recordName);

    /**
     * Calculates the evaporation for the current compute time step for the specified element.
     *
     * @param el
     *            Element for which to compute evapotranspiration.
     * @param ts
     *            TimeStep the compute time step.
     * @return double Evaporation value (inches or mm for the time step).
     */

    public double computeEt(SpatialElement el, TimeStep ts) {
        double et;
        // Grid cells compute directly. Other elements delegate to the method of the subbasin named
        // by their parent, which must exist in this model because findComponent returns null
        // otherwise.
        if (el.isGridCell()) {
            et = computeEtValue(el, ts);
        }
        else {
            et = findComponent(el.getParent().getName()).getEtAmount(ts);
        }
        return et;
    }

    

    /**
     * Calculates the evaporation for the current compute time step for the specified element.
     *
     * @param el
     *            Element for which to compute evapotranspiration.
     * @param ts
     *            TimeStep the compute time step.
     * @return double Evaporation value (inches or mm for the time step).
     */

    protected abstract double computeEtValue(SpatialElement el, TimeStep ts);

    /**
     * Looks for the specified subbasin.
     *
     * @param name
     *            Subbasin name
     * @return The exact object if found, null otherwise.
     */

    BaseEtMethod findComponent(String name) {
        BaseEtMethod result = null;
        // Null when the model has no subbasin with that name.
        MetStation component = getModel().getSubbasin(name);
        if (component != null) {
            result = component.getEtMethod();
        }
        return result;
    }

    /**
     * Get the latest time associated with the model's Evapotranspiration models.
     *
     * @param models
     *            The models to consider.
     * @return The latest time.
     */

    @Override
    public ZonedDateTime computeTime(List<?> models) {
        // An empty list, or one with no ET methods, returns DateTimes.minDateTime.
        ZonedDateTime latest = DateTimes.minDateTime;
        // Entries that are not MetModels, and models with no ET method, are dropped.
        List<BaseEtMethod> methods = models.stream().filter(MetStation.class::isInstance).map(MetStation.class::cast).map(MetStation::getEtMethod)
                .filter(Objects::nonNull).toList();

        for (BaseEtMethod method : methods) {
            // Both the first and last times are considered, so the result is the latest of either
            // over all methods.
            ZonedDateTime time = method.getFirstTime();
            if (latest.isBefore(time)) {
                latest = time;
            }
            time = method.getLastTime();
            if (latest.isBefore(time)) {
                latest = time;
            }
        }

        return latest;
    }

    /**
     * Returns true if the subbasin elements of the meteorology model have evapotranspiration data records matching the range of the specified compute run.
     *
     * @param run
     *            The compute run with the specified time-window.
     * @param components
     *            The components to check.
     * @return True if the method matches the run, false otherwise.
     */

    @Override
    public boolean matches(AbstractComputeRun run, List<MetComponent> components) {
        boolean flag = true;
        int interval = run.getInterval();
        HecTime fromTime = HecTimeConverter.localToHecTime(run.getStartTime());
        // Records are checked from one interval after the start. The start time itself is not
        // required.
        fromTime.addMinutes(interval);
        HecTime toTime = HecTimeConverter.localToHecTime(run.getEndTime());
        // Holds the DSS file path first, then is reused for each component's pathname.
        String name = getModel().getDssPath();

        HecDataManager manager = new HecDataManager(name);
        DssPathnameBuilder builder = new DssPathnameBuilder(manager.getDssFileVersion());

        for (MetComponent component : components) {
            name = ((BaseEtMethod) component).getDataBuffer().getPathname();

            DSSPathname pathname = new DSSPathname(name);
            // Only the A, B, C and F parts are copied. The builder derives the rest from the
            // interval and the time window.
            builder.setAPart(pathname.aPart());
            builder.setBPart(pathname.bPart());
            builder.setCPart(pathname.cPart());
            builder.setFPart(pathname.fPart());
            builder.setInterval(interval);
            List<String> records = Arrays.asList(builder.getPathnames(fromTime, toTime));
            for (String recordName : records) {
                // The first missing record ends both loops. An empty component list returns true.
                if (!manager.recordExists(recordName)) {
                    flag = false;
                    break;
                }
            }
            if (!flag) {
                break;
            }
        }
        manager.done();
        return flag;
    }

    /**
     * Returns the error code or zero if no error.
     *
     * @param basins
     *            Collection of sub-basins with evapotranspiration methods to be updated.
     * @param timeStep 
     *              The time step
     *
     * @return 0 if value was successfully set, non-zero if there's an error
     */
    @Override
    public int interpolateBasins(final List<Subbasin> basins, final TimeStep timeStep) {
        // Read once, before the loop.
        boolean defaultAllowed = getModel().isMissingDataToDefault();
        int code = 0;

        for (Subbasin basin : basins) {
            if (basin.isComputing()) {
                // Non-computing basins leave code unchanged, which is still zero there because a
                // non-zero code has already stopped the loop.
                code = basin.getEtComponent().computeEt(timeStep);

                // Missing data is reported only for basins whose ET method names a series.
                if (!StringUtil.isEmpty((basin.getMetStation().getEtMethod().getSeriesName()))) {
                    reportMissing(basin, timeStep, defaultAllowed);
                }
            }

            // The first non-zero code stops the remaining basins and is returned.
            if (code != 0) {
                break;
            }
        }

        return code;
    }

    /**
     * Collect the items in the model that need to have a value <br>
     *
     * @param changes
     *            The change set
     */

    @Override
    public void collectItems2(DataChangeSet changes) {
        // Unchecked cast. It assumes every entry from getEtMethods is a BaseEtMethod.
        for (BaseEtMethod method : (List<BaseEtMethod>) (List) getModel().getEtMethods()) {
            method.collectItems2(changes);
        }
    }
    
    /**
     * Configures the method for the given models.
     * 
     * @param models
     *            The models.
     */

    public void configure(List<MetStation> models) {
        // default - no override
    }

    /**
     * Brings the records of a run to this method: a record that lacks a component gets one, and
     * the method is then configured for them.
     *
     * @param stations the records of the run
     */
    @Override
    public void refreshBasins(List<MetStation> stations) {
        super.refreshBasins(stations);
        configure(stations);
    }

    /**
     * Computes the records' evapotranspiration data for a run; see attachRecords.
     *
     * @param records the records of the run
     * @param recordName the part of the records' output pathname
     */
    public void updateFromBasins(List<? extends MetRecord> records, String recordName) {
        // Each record's buffer takes the run's window, output units and series names before the
        // method fills it.
        AbstractComputeRun run = getComputeRun();
        for (MetRecord record : records) {
            if (record instanceof MetStation station && station.getEtMethod() != null) {
                station.getEtMethod().setPeriod(run.getStartTime(), run.getEndTime(), run.getInterval());
                station.getEtMethod().resetTimeSeries();
            }
        }
        attachRecords(records, recordName);
    }

    /**
     * @param basins the records of the run
     * @return the number of errors of the method and the records; see validateInputs
     */
    public int countOptionRecords(List<MetStation> basins) {
        return validateInputs(basins);
    }

    /**
     * @param elements the basin elements of the run
     * @return the units of work the method adds to a run's progress; see checkDependencies
     */
    public int countBasinChanges(List<BasinElement> elements) {
        return checkDependencies(elements);
    }

    /**
     * @return true while the method is set up for a run whose summary is not written yet; see
     *         isStarted
     */
    public boolean isFlagged() {
        return isStarted();
    }

    /**
     * Writes the summary of the method; see writeSummary.
     *
     * @param out the writer
     * @return zero on success, -1 on failure
     */
    public int writeReport(PrintWriter out) {
        return writeSummary(out);
    }

    /**
     * Check that input values are valid. Values include the data and parameters.
     *
     * @param basins
     *            The subbasins for which there might be data records required by the method.
     *
     * @return The number of messages reported during the call.
     */

    public int validateInputs(List<MetStation> basins) {
        int count = 0;
        // With defaults allowed, a missing pressure or wind becomes a warning. Missing
        // temperature, shortwave and longwave are always errors, and dew point only posts an
        // uncounted note.
        boolean useDefault = getModel().isMissingDataToDefault();
        EvapotranspirationKind method = getType();
        Object[] args1 = new Object[] { method.getLocalizedName() };

        if (usesTemperature() && getModel().getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
            postMessage(20003, args1, ERROR, DISPLAYLIST);
            ++count;
        }

        if (usesPressure() && getModel().getPressureMethod().equals(PressureMethod.NO_PRESSURE)) {
            if (useDefault) {
                Object[] args2 = new Object[2];
                // The default pressure of 101.325 kPa is converted only when the unit system is 1,
                // and the message then carries the converted value.
                double[] pressureKpa = new double[] { 101.325 };

                if (getModel().getUnitSystem() == 1) {
                    HecDataConversion.convertDoubleUnits(pressureKpa, 1, 180, 280);
                    args2[1] = "inches Hg"; //$NON-NLS-1$
                }
                else {
                    args2[1] = "kPa"; //$NON-NLS-1$
                }
                args2[0] = pressureKpa[0];
                postMessage(20004, args2, WARNING, DISPLAYLIST);
            }
            else {
                postMessage(20005, args1, ERROR, DISPLAYLIST);
                ++count;
            }
        }

        if (usesDewPoint() && getModel().getDewPointMethod().equals(DewPointMethod.NO_DEW_POINT)) {
            postMessage(20006, new Object[0], NOTE, DISPLAYLIST);
        }

        if (usesWind() && getModel().getWindMethod().equals(WindSpeedMethod.NO_WIND)) {
            if (useDefault) {
                postMessage(20007, new Object[0], WARNING, DISPLAYLIST);
            }
            else {
                postMessage(20008, args1, ERROR, DISPLAYLIST);
                ++count;
            }
        }

        if (usesShortwave() && getModel().getShortwaveMethod().equals(ShortwaveMethodType.NO_SHORTWAVE)) {
            postMessage(20009, args1, ERROR, DISPLAYLIST);
            ++count;
        }

        if (usesLongwave() && getModel().getLongwaveMethod().equals(LongwaveMethod.NO_LONGWAVE)) {
            postMessage(20010, args1, ERROR, DISPLAYLIST);
            ++count;
        }

        // Each basin's getItemCount posts its own messages and adds its error count to the total.
        for (MetStation basin : basins) {
            count = count + (basin.getEtMethod() == null ? 0 : basin.getEtMethod().getItemCount());
        }

        return count;
    }

    /**
     * Writes a summary of the Evapotranspiration processing.
     *
     * @param out
     *            Print writer to handle the summary text.
     *
     * @return zero on success, -1 on failure.
     */

    public int writeSummary(PrintWriter out) {
        // Stops at the first component that fails and returns -1. The started flag is then left
        // set, because it is cleared only on success.
        for (RecordComponent e : components) {
            out.println();
            if (e.writeSummary(out) != 0) {
                return -1;
            }
        }
        setStarted(false);
        return 0;
    }

    /**
     * Predicate returns true if the method has been initialized to start a compute run.
     *
     * @return True if the method has been initialized to start a compute run.
     */

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Sets the state that indicates the method has been initialized to start a compute run or not, depending on the parameter.
     *
     * @param state
     *            Flag indicating whether the method has been initialized to start a compute run or not.
     */

    public void setStarted(boolean state) {
        this.started = state;
    }

    /**
     * Called after loading; no action by default.
     */

    public void onLoad() {
        // default - no action
    }

    /**
     * Are there any cached components for the time-series records with a specified name?
     *
     * @param name
     *            Name of time-series records
     *
     * @return True if there any components for the specified time-series records, false otherwise.
     */

    protected boolean hasComponent(String name) {
        for (RecordComponent component : components) {
            // Names are compared with the DataPaths equality rule, not String.equals.
            if (DataPaths.getInstance().equals(name, component.getRecordName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Notifies all member components that the method has changed.
     */

    protected void refreshListeners() {
        // touch marks the model components before the members are updated.
        this.touch();
        Iterator<?> iterator = getVisible().iterator();
        while (iterator.hasNext()) {
            // A member that is not an EtComponent is logged and skipped, and the rest are still
            // updated.
            try {
                ((EtComponent) iterator.next()).update();
            }
            catch (ClassCastException ex) {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }

    /**
     * Sets and/or checks values in a table against target criteria.
     * 
     * @param parameter
     *            The parameter to be checked.
     * @param criteria
     *            The target criteria.
     * @return Non-zero if the value is acceptable.
     */

    @Override
    public int checkValue(Parameter<?> parameter, HecDouble criteria) {
        /* do nothing */
        return 0;
    }

    private List<MetComponent> getComponents() {
        return getModel().getComponents(this.getDataSource());
    }

    @Override
    public void touch() {
        // An inactive method does nothing: neither the superclass call nor the component touch
        // runs.
        if (isActive()) {
            super.touch();
            getComponents().forEach(MetComponent::touch);

        }

    }


    /**
     * Reads the method's block; see loadFromRecords.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines)
    {
        loadFromRecords(lines);
    }


    /**
     * Sets a parameter of the method; see checkValue.
     *
     * @param parameter the parameter
     * @param value the new value
     * @return the result of checkValue
     */
    public int setValue(Parameter<?> parameter, HecDouble value)
    {
        return checkValue(parameter, value);
    }


    /**
     * @param parameter the parameter
     * @return the value of the parameter; see getValue2
     */
    public ParameterValue getParameterValue(Parameter<?> parameter)
    {
        return getValue2(parameter);
    }

    /**
     * @param enabled true to make the method active; see setActive
     */
    public void setEnabled(boolean enabled)
    {
        setActive(enabled);
    }
}
