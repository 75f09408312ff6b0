package hms.model.met.evapotranspiration;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinRate;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetListener;
import hms.model.met.MetStation;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for evapotranspiration methods.
 */
public abstract class BaseEtMethod extends MetComponent implements Callable {


    /** Display order for attributes. */
    protected int slotIndex;
    /** The present computation data. */
    private double etValue;
    /** Time series holding the evapotranspiration data. */
    private ManagedTimeSeries dataBuffer;

    /** Error code for job. */
    protected int errorStatus;
    /** Latch for task completion. */
    protected CountDownLatch doneLatch;
    /** Finished task counter. */
    protected AtomicInteger resultSum;
    /** Hooks notified of computation progress. */
    protected EtMethodHooks listeners3;
    /** False while lines are read, so that dependents are not told of each change. */
    private boolean notifyEnabled = true;


    /**
     * Constructor.
     * 
     * @param number Order defined as a series attribute.
     * @param parent Containing object.
     */
    public BaseEtMethod(int number, MetStation parent) {
        super(parent, number);

        // slotIndex starts at 0, and copies keep the source's value.
        this.slotIndex = 0;
    }


    /**
     * Copy constructor.
     * 
     * @param source Instance to copy.
     * @param parent Containing object.
     */
    public BaseEtMethod(BaseEtMethod source, MetStation parent) {
        super(source, parent);

        this.slotIndex = source.slotIndex;
    }


    public abstract EvapotranspirationKind getType();


    public abstract Set<Measure> getDependencies();


    @Override
    public MetKind getKind() {

        return MetKind.EVAPOTRANSPIRATION;
    }


    /**
     * Get the evapotranspiration time series for this computation.
     * 
     * @param blockTime Unused.
     * @return The stored series, if any.
     */
    public List<HmsTimeSeries> getTimeSeries(String blockTime) {

        List<HmsTimeSeries> result = new ArrayList<>();

        // blockTime is ignored. The list is empty when the buffer has no windowed series and
        // otherwise holds exactly one series.
        HmsTimeSeries theSeries = this.getDataBuffer().getWindowedSeries();
        if (theSeries != null) {
            result.add(theSeries);
        }
        return result;
    }


    public List<SeriesDescriptor> getDataTypes() {

        // Always exactly one descriptor, reference ET.
        List<SeriesDescriptor> types = new ArrayList<>();
        types.add(SeriesDescriptor.forType(SeriesType.REFERENCE_ET));
        return types;
    }


    /**
     * Get the simulation run data.
     * 
     * @return Overall data container.
     */
    protected AbstractComputeRun getProject() {

        return this.getParent().getComputeRun();
    }


    /**
     * Externally referenced name.
     * 
     * @return Name string.
     */
    protected String getName2() {

        return this.getParent().getName();
    }


    /**
     * Get the containing station.
     * 
     * @return The station attached to this object.
     */
    protected MetStation getMetStation() {

        // The cast requires the parent to be a MetStation.
        return (MetStation) this.getParent();
    }


    /**
     * Get the basin model definition.
     * 
     * @return Watershed definition and attributes.
     */
    protected Subbasin getBasinData() {

        MetStation theStation = this.getMetStation();
        Subbasin basinModel = theStation.getSubbasin();
        return basinModel;
    }


    /**
     * Set the processing order.
     * 
     * @param index Calculation sequence.
     */
    @Override
    public synchronized void setOrder(int index) {

        super.setOrder(index);
    }


    /**
     * Check the input of this method.
     * 
     * @return Number of errors found.
     */
    @Override
    public abstract int getItemCount();


    /**
     * Not supported.
     * 
     * @return Never returns.
     * @deprecated
     */
    @Override
    @Deprecated
    public int getRecordCount() {

        throw new UnsupportedOperationException();
    }


    /**
     * Prepare this object for the simulation period.
     * 
     * @param run Simulation configuration and data input.
     */
    public abstract void initialize(AbstractComputeRun run);


    /**
     * Compute evapotranspiration for a time step.
     * 
     * @param u Time step of the simulation.
     * @return Status of the computation.
     */
    public abstract int computeEt(TimeStep u);

    /**
     * @return the name of the gage the component reads its values from; empty when it computes
     *         them
     */
    public String getSeriesName() {
        return "";
    }


    /**
     * Apply the component order and the run's series specification to the data buffer.
     */
    public void resetTimeSeries() {

        // getDataBuffer creates the buffer first if it does not exist yet.
        this.getDataBuffer().setOutputUnitSystem(this.getOrder());

        this.getDataBuffer().setSpec(this.getProject().getSpecification().getSeriesSpec());
    }


    /**
     * Update state and persistent data with the results of the completed time step.
     * 
     * @param u Time step of the simulation.
     */
    public abstract void finalizeUnit(TimeStep u);


    /**
     * Drops the values computed for the last run.
     */
    public synchronized void clearCache() {
        if (this.dataBuffer != null) {
            this.dataBuffer.clearValues();
        }
    }


    /**
     * Get the time series for output, lazily creating it.
     * 
     * @return Handle to store and read records.
     */
    public ManagedTimeSeries getDataBuffer() {

        // Created on first access; every later call returns the same object.
        if (this.dataBuffer == null) {
            // Create a default cumulative series.
            double cFactor = DataUnits.getConversionFactor(101, 201);
            // The default is a cumulative-per-period reference ET series carrying MM and IN units
            // with the factor from DataUnits.
            this.dataBuffer = new ManagedTimeSeries(DssDataType.PER_CUM, 2, new DataUnits("MM", "IN", cFactor));
            this.dataBuffer.setSeriesType(SeriesType.REFERENCE_ET);
        }

        return this.dataBuffer;
    }


    /**
     * Get the first time of the stored series.
     * 
     * @return The start of the series window, or the earliest time when there is none.
     */
    public ZonedDateTime getFirstTime() {

        LocalDateTime start = this.getDataBuffer().getStartTime();
        return start == null ? DateTimes.minDateTime : start.atZone(ZoneOffset.UTC);
    }


    /**
     * Get the last time of the stored series.
     * 
     * @return The end of the series window, or the earliest time when there is none.
     */
    public ZonedDateTime getLastTime() {

        LocalDateTime end = this.getDataBuffer().getEndTime();
        return end == null ? DateTimes.minDateTime : end.atZone(ZoneOffset.UTC);
    }


    /**
     * Get the stored evapotranspiration amount for this timestep.
     * 
     * @param n Represents the desired time of interest.
     * @return ET demand level for the reporting period.
     */
    public double getEtAmount(TimeStep n) {

        // Reads the value at the end of the step, the same position setEtForUnit writes.
        return this.getDataBuffer().getEndValue(n);
    }


    /**
     * Get the evapotranspiration reference result for a station.
     * 
     * @return Amount of computed potential evapotranspiration.
     */
    public double getEtValue() {

        return this.etValue;
    }


    /**
     * Set the evapotranspiration value for a station.
     * 
     * @param result Amount of computed potential evapotranspiration.
     */
    protected void setEtValue(double result) {

        this.etValue = result;
    }


    /**
     * Set the evapotranspiration amount for this timestep.
     * 
     * @param target Represents the desired time of interest.
     * @param value ET demand level for the reporting period.
     */
    protected void setEtForUnit(TimeStep target, double value) {

        // Update the stored amount.
        this.setEtValue(value);

        // Store the value in the time series.
        ManagedTimeSeries series = this.getDataBuffer();
        // After this the cached value and the series' end value for the step are equal.
        series.setEndValue(target, value);
    }


    /**
     * Write the modified data to the receiver.
     * 
     * @param report The paper being written to.
     * @return 0.
     */
    @Override
    public synchronized int writeModifiedInfo2(PrintWriter report) {

        return 0;
    }


    /**
     * Extract data lines from a record that apply to this element and component.
     * 
     * @param input List of parameter file lines containing this element's data.
     */
    public abstract void readCommands(List<ParameterLine> input);


    /**
     * Attach this method to the components of a basin element.
     * 
     * @param station Element whose components receive this method.
     */
    public void attachToBasin(BasinElement station) {

        // Every component of the element gets this same method instance.
        for (SubbasinCell basinElement : station.getComponents()) {
            basinElement.setEtMethod(this);
        }
    }


    /**
     * For consumers of this object to get basin components that may host a reference to this object.
     * 
     * @return Attached basin components.
     */
    protected List<SubbasinCell> getBasinElements() {

        MetStation theElement = this.getMetStation();
        return theElement.getBasinComponents();
    }


    /**
     * Refresh this object and check whether it can run.
     * 
     * @return 0, or -1 when the check fails.
     */
    public int runAndCheck() {

        // errors is never changed, so the method returns only 0 or -1.
        int errors = 0;
        // Check for simulation status that is not amenable to processing.
        this.refresh(true);
        // refresh runs first so the check sees the refreshed state.
        if (this.checkEnabled() != 0) {
            return -1;
        }

        return errors;
    }


    /**
     * Set the interval for the output time series.
     * 
     * @param interval Numeric value used to compute amounts over a period.
     */
    public void setInterval(int interval) {

        this.getDataBuffer().setInterval2(interval);
    }


    /**
     * Check this evapotranspiration method. Back-end implementation of the call interface.
     * 
     * @return Number of errors found, or -1 if the job has an error status.
     */
    public Integer runTask() {

        int result = -1;

        // With a nonzero errorStatus nothing is checked or counted, and -1 is returned.
        if (this.errorStatus == 0) {

            result = this.getItemCount();

            // Add the error count to the shared counter.
            if (this.resultSum != null) {
                // The shared sum collects the error counts of every task that shares it.
                this.resultSum.addAndGet(result);
            }
        }

        // Fire the latch counter once, whatever the status, so a coordinator that waits for
        // every task is released.
        if (this.doneLatch != null) {
            this.doneLatch.countDown();
            // Clearing the reference means a second call on this object leaves the latch
            // alone.
            this.doneLatch = null;
        }

        return result;
    }


    /**
     * Turn the notification of dependent listeners off while lines are read, and on again.
     * 
     * @param enabled False while lines are read.
     */
    public void setNotifyEnabled(boolean enabled) {

        this.notifyEnabled = enabled;
    }


    /**
     * Mark this object modified and notify dependent evapotranspiration listeners.
     */
    protected void refreshDependents() {

        // The object is marked modified before any listener is notified.
        this.touch();
        if (!this.notifyEnabled) {
            return;
        }

        // Copy the listeners so they are notified outside the lock.
        List<MetListener> theListeners = null;
        synchronized (this.listeners) {
            theListeners = new ArrayList<>(this.listeners);
        }
        for (MetListener listener : theListeners) {
            // Listeners that are not EtMethodListener fail the cast and are skipped.
            try {
                ((EtMethodListener) listener).methodChanged();
            } catch (ClassCastException cce) {
                continue;
            }
        }
    }


    /**
     * Set the series path parts.
     * 
     * @param name First path part.
     * @param location Second path part.
     * @param portion Last path part.
     */
    public void setReference(String name, String location, String portion) {

        // The parameter part always comes from DataPaths; only the other three parts are supplied.
        this.getDataBuffer().setPathnameParts(name, location, DataPaths.getParameterPart(), portion);
    }


    /**
     * Set the time window for data buffer.
     * 
     * @param start Earliest included time.
     * @param stop Latest boundary of the window.
     * @param secondsInterval Amount a single value carries.
     */
    public void setPeriod(LocalDateTime start, LocalDateTime stop, int secondsInterval) {

        this.getDataBuffer().setTimeWindow(start, stop, secondsInterval);
    }


    /**
     * Create the hooks object.
     */
    public void createListeners() {

        // Must run before any of the hook methods below, which use listeners3 without a null
        // check. Each call replaces the previous hooks object.
        this.listeners3 = new EtMethodHooks();
    }


    /**
     * Notify the hooks that a run is starting.
     */
    public void startListeners() {

        this.listeners3.notifyStart();
    }


    /**
     * Add a basin listener.
     * 
     * @param basinRate The rate component to add.
     */
    public void addBasinListener(BasinRate basinRate) {

        this.listeners3.addBasinListener(basinRate);
    }


    /**
     * Add a time step listener.
     * 
     * @param u Time step to add.
     */
    public void addUnitListener(TimeStep u) {

        this.listeners3.addUnitListener(u);
    }


    /**
     * Remove a basin listener.
     * 
     * @param basinRate The rate component to remove.
     */
    public void removeBasinListener(BasinRate basinRate) {

        this.listeners3.removeBasinListener(basinRate);
    }


    /**
     * Remove a time step listener.
     * 
     * @param u Time step to remove.
     */
    public void removeUnitListener(TimeStep u) {

        this.listeners3.removeUnitListener(u);
    }


    /**
     * Call execution to implement the callable interface.
     */
    @Override
    public Object call() throws Exception {

        // Returns the boxed result of runTask, so an executor gets the error count or -1.
        return this.runTask();
    }


    /**
     * Reads the component's block; see readCommands.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        readCommands(lines);
    }
}
