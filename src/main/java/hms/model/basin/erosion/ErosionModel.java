/*
 * Computes sediment concentration and load for one subbasin. Concentration is made proportional to
 * a scaled series raised to the rate exponent, and a coefficient is chosen so each block or runoff
 * event yields its available sediment mass. Results go to a concentration series built on first
 * use, to the subbasin's concentration, load and sediment stores, and to the subbasin results.
 * setSeriesNames and setTimeWindow configure those targets, and commitStores finalizes them after
 * a compute. Parameter edits run under a lock and then call the subclass's registerSeries.
 * Listeners are notified from snapshots of their list, and dispose detaches them and drops the
 * subbasin and stores.
 */
package hms.model.basin.erosion;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.mesh.MeshModel;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinRate;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.BlockSet;
import hms.model.data.DataChangeSet;
import hms.model.data.PairedDataStore;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.ValueBlock;
import hms.model.data.results.SubbasinResults;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public abstract class ErosionModel implements ParameterOwner {
    private static final Logger LOGGER = Logger.getLogger(ErosionModel.class.getName());
    /**
     * Guards trySetDouble and trySetString; registerSeries is called only after this lock is
     * released.
     */
    private final ReentrantLock lock = new ReentrantLock();
    Subbasin model;

    /**
     * Indexed by block number in computeBlockErosion, so it needs an entry for each block.
     */
    List<ErosionSegment> segments;
    /**
     * Created on first use by getSedimentSeries; read it through that method rather than directly.
     */
    private ManagedTimeSeries concentrationSeries;
    /**
     * Guarded by synchronizing on the list itself; every notification iterates a copy.
     */
    final List<ErosionListener> listeners;
    int ordinal;
    /**
     * Shared by all instances. The first constructor copies it into ordinal, while the copy
     * constructor takes the other model's ordinal instead.
     */
    private static int defaultOrdinal = 1;

    private ConcentrationStore concentrationStore;
    private SedimentSink loadStore;
    private SedimentStore sedimentStore;
    /**
     * Receives the basin-rate and time-step calls forwarded by the methods at the end of the
     * class.
     */
    SedimentLoadTally tally;

    /**
     * Exposes no parameters at this level; each call returns a new empty list.
     */
    public List<Parameter<?>> getItems() {
        return new ArrayList<>(0);
    }

    ErosionModel(Subbasin model) {
        this.model = model;
        ordinal = defaultOrdinal;
        // The stores are fetched once here; setSeriesNames fetches again any that are null.
        concentrationStore = this.model.getConcentrationStore();
        loadStore = this.model.getLoadStore();
        sedimentStore = this.model.getSedimentStore();
        listeners = new ArrayList<>();
    }

    /**
     * Copies only the ordinal. The stores come from the new subbasin and listeners start empty, so
     * the listeners of other stay attached to other.
     */
    ErosionModel(ErosionModel other, Subbasin model) {
        this.model = model;
        ordinal = other.ordinal;
        concentrationStore = this.model.getConcentrationStore();
        loadStore = this.model.getLoadStore();
        sedimentStore = this.model.getSedimentStore();
        listeners = new ArrayList<>();
    }

    public void dispose() {
        // Detaching iterates a copy because each detach calls removeListener, which edits the live
        // list. Synchronization is reentrant for the same thread, so that nested call does not
        // block.
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                for (ErosionListener listener : new ArrayList<>(listeners)) {
                    listener.detach();
                }
                listeners.clear();
            }
        }

        // Methods that reach the subbasin or a store must not be called after this.
        concentrationStore = null;
        loadStore = null;
        sedimentStore = null;
        model = null;
    }

    public void addListener(ErosionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ErosionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    List<ErosionListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    void notifyListenersReset() {
        // The subbasin is told first. Listeners then get onReset outside the lock, so a listener
        // may add or remove itself during the callback.
        model.fireChanged();
        List<ErosionListener> l;
        synchronized (listeners) {
            l = new ArrayList<>(listeners);
        }
        for (ErosionListener listener : l) {
            listener.onReset();
        }
    }

    void notifyChanged(ParameterValue parameter) {
        // copyListeners takes its snapshot under the lock, so the callbacks run unsynchronized.
        copyListeners().forEach(listener -> listener.onValueChanged(parameter));
    }

    void notifyUpdated(ParameterValue parameter) {
        copyListeners().forEach(listener -> listener.onValueUpdated(parameter));
    }

    /**
     * Called by trySetDouble and trySetString after a real change, with the lock already released.
     */
    abstract void registerSeries(Parameter<?> parameter);

    @Override
    public ParameterOwner childFor(UncertaintyParameter parameter) { return null; }

    public ParameterValue getValue(Parameter<?> p) { return null; }

    public int setStringValue(Parameter<?> p, String value) { return 0; }

    public int setDoubleValue(Parameter<?> p, HecDouble value) { return 0; }


    private boolean isDebrisFlow() {
        // Debris-flow methods skip the gradation check in addTotals; an enum constant not listed
        // here throws.
        return switch(getErosionMethod()) {
            case BUILD_UP_WASH_OFF,MUSLE,RHEM,NONE,GRIDDED_RHEM,UNSPECIFIED,TWO_D_ST,TWO_D_RHEM -> false;
            case LA_DEBRIS_FLOW,LA_DEBRIS_FLOW_2T5,MSDPM,USGS_LONG_TERM,USGS_EMERGENCY_ASSESSMENT -> true;
            default -> throw new IllegalArgumentException("Unknown erosion method: "+getErosionMethod());
         };
    }

    public abstract ErosionMethod getErosionMethod();

    public abstract void setTimeStep(int timeStep);

    public abstract int assignSizeClasses(List<ParameterLine> lines);

    public void updateStores() {
        int timeIntervalMinutes = model.getTimeInterval();

        getSedimentSeries().setTimeInterval(timeIntervalMinutes);
        getSedimentSeries().setOutputUnitSystem(outputUnitSystem());

        concentrationStore.setTimeInterval(timeIntervalMinutes);
        concentrationStore.setUnitSystem(outputUnitSystem());

        loadStore.setTimeInterval(timeIntervalMinutes);
        loadStore.setUnitSystem(outputUnitSystem());
    }

    /**
     * @return the unit system the run writes its results in; the subbasin's when the run leaves
     *         it to the models
     */
    private int outputUnitSystem() {
        int system = getProject().getSpecification().getUnitSystem();
        return system == 0 ? model.getUnitSystem() : system;
    }

    public abstract void setActive(boolean active);

    public abstract int getSegmentCount();

    public abstract void copyFrom(ErosionModel original);

    public Subbasin getModel() {
        return model;
    }

    /**
     * @return the subbasin the method computes for; see getModel
     */
    public Subbasin getElement() {
        return model;
    }

    /**
     * @return the gradation that splits the sediment into grain size classes
     */
    public ErosionTotals getGradationCurve() {
        return getTotals();
    }

    /**
     * Writes a value that the method takes as text rather than storing it, such as a sampled
     * gradation curve name, to the log.
     *
     * @param value the value
     */
    void appendLog(String value) {
        // The message is built only when INFO is enabled for this logger, since the supplier form
        // defers it.
        LOGGER.info(() -> getErosionMethod() + " erosion of " + model.getName() + ": " + value);
    }

    AbstractComputeRun getProject() {
        return getModel().getComputeRun();
    }

    public ErosionTotals getTotals() {
        return getModel().getSedimentData().getTotals();
    }

    /**
     * Synchronizes on this instance, which is separate from the lock used by the try-set methods.
     */
    synchronized void setTotalsName(String name) {
        getModel().getSedimentData().getTotals().setName(name);
    }

    /**
     * Returns 0 when sediment is disabled or the method is a debris-flow method. Otherwise it
     * returns the number of gradation errors, after posting message 43152 with the subbasin name
     * when there are any.
     */
    public int addTotals(hms.MessagePoster errorDestination) {
        int result = 0;
        if (!getModel().isSedimentEnabled()) {
            return result;
        }
        Object[] objects = new Object[1];
        objects[0] = getModel().getName();

        if (!isDebrisFlow()) {
            int errors = getTotals().checkData(errorDestination);
            if (errors > 0) {
                getModel().postMessage(43152, objects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result += errors;
            }
        }
        return result;
    }

    public synchronized void writeReport(PrintWriter pw) {
        pw.println("     Erosion: " + getErosionMethod().toString());
        getModel().getSedimentData().getTotals().writeReport(pw);
    }

    public void assignSizes(List<ParameterLine> parameterLines) {
        getModel().getSedimentData().getTotals().assignSizes(parameterLines);
    }

    /**
     * Compares the current value's text with the new value and returns 0 without changes when
     * StringUtil.sameValue reports them equal; otherwise it returns setValue's result. changed is
     * set only after setValue returns, so a throwing setValue never reaches registerSeries.
     */
    int trySetDouble(Parameter<ParameterValue> p, HecDouble value) {
        int result = 0;
        boolean changed = false;
        lock.lock();
        try {
            String key = p.getValue().toString();
            if (StringUtil.sameValue(key, value)) {
                return result;
            }

            result = p.getValue().setValue(value);
            changed = true;
            return result;
        } finally {
            // Unlocking before registerSeries keeps the subclass hook outside the lock.
            lock.unlock();
            if (changed) {
                registerSeries(p);
            }
        }
    }

    /**
     * Returns 0 whether setText reports a change or not, and -3 when the text fails to parse as a
     * number. Only an actual change reaches registerSeries.
     */
    int trySetString(Parameter<ParameterValue> p, String value) {
        int result = 0;
        boolean changed = false;
        lock.lock();
        try {
            if (!p.setText(value)) {
                return result;
            }
            changed = true;
        } catch (NumberFormatException nfe) {
            result = -3;
        } finally {
            lock.unlock();
            if (changed) {
                registerSeries(p);
            }
        }
        return result;
    }

    abstract ParameterValue getRate();

    /**
     * A period-average series in MG/L tagged as sediment concentration; later calls return the
     * same instance.
     */
    public ManagedTimeSeries getSedimentSeries() {
        if (concentrationSeries == null) {
            concentrationSeries = new ManagedTimeSeries(DssDataType.PER_AVER, 2, new DataUnits("MG/L", "MG/L", 1.));
            concentrationSeries.setSeriesType(SeriesType.SEDIMENT_CONCENTRATION);
        }
        return concentrationSeries;
    }

    /**
     * Gives the series and all three stores the same C, E and F parts, each with its own data-type
     * part. A store that is null is fetched from the subbasin first.
     */
    public void setSeriesNames(String cpart, String epart, String fpart) {
        getSedimentSeries().setPathnameParts(cpart, epart, hms.model.data.DataPaths.sedimentConcentrationPart(), fpart);

        if (concentrationStore == null) {
            concentrationStore = model.getConcentrationStore();
        }
        concentrationStore.setPathnameParts(cpart, epart, hms.model.data.DataPaths.concentrationPart(), fpart);

        if (loadStore == null) {
            loadStore = model.getLoadStore();
        }
        loadStore.setPathnameParts(cpart, epart, hms.model.data.DataPaths.loadPart(), fpart);

        if(sedimentStore == null) {
            sedimentStore = model.getSedimentStore();
        }
        sedimentStore.setPathnameParts(cpart, epart, hms.model.data.DataPaths.sedimentPart(), fpart);
    }

    /**
     * Stores that are still null are skipped here, unlike setSeriesNames, which fetches them.
     */
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int minutesPerInterval) {
        getSedimentSeries().setTimeWindow(start, end, minutesPerInterval);
        if (concentrationStore != null) {
            concentrationStore.setTimeWindow(start, end, minutesPerInterval);
        }
        if (loadStore != null) {
            loadStore.setTimeWindow(start, end, minutesPerInterval);
        }
        if (sedimentStore != null) {
            sedimentStore.setTimeWindow(start, end, minutesPerInterval);
        }
    }

    /**
     * The list holds at most one series and is empty when the concentration series yields none.
     */
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getSedimentSeries().toTimeSeries();
        if (series != null) {
            series.setDescriptor(SeriesDescriptor.of(SeriesType.SEDIMENT_CONCENTRATION));
            result.add(series);
        }
        return result;
    }

    /**
     * Spreads each block's segment sediment mass over the block's points, with concentration
     * proportional to the scaled value raised to m, the rate. Example: scaled values 1, 2, 1 with
     * m = 1 give integralTerm 0.5·(1+1)+4 = 5. With a 10-minute interval and mass 3, coefficient =
     * 3e9/(5·600) = 1e6. Each interval's load is 0.5·(1e6+4e6)·600 = 1.5e9, and the two sum to
     * 3e9, stored as 3.
     */
    int computeBlockErosion(BlockSet blockSet) {
        int result = 0;
        double m = this.getRate().getDouble();
        AbstractComputeRun p = this.getProject();
        // One slot per run step plus one; each step writes at its index minus one.
        double[] loads = new double[p.getStepTotal() + 1];

        ManagedTimeSeries output = getSedimentSeries();
        LocalDateTime startTime = p.getStartTime();
        LocalDateTime endTime = p.getEndTime();
        TimeStep step = TimeStep.first(p);

        int blockCount = blockSet.getBlocks().size();
        for (int blockNumber = 0; blockNumber < blockCount; ++blockNumber) {
            ValueBlock block = (ValueBlock) blockSet.getBlocks().get(blockNumber);
            ErosionSegment segment = segments.get(blockNumber);

            int calculationPoints = block.getPointCount();
            // A trapezoid sum of each scaled value raised to m + 1, with the endpoints at half
            // weight, measured in units of one interval.
            double integralTerm = 0.5 * (Math.pow(block.getValue(0) * 1000., m + 1.) + Math.pow(block.getValue(calculationPoints - 1) * 1000., m + 1.));
            for (int i = 1; i < calculationPoints - 1; ++i) {
                integralTerm += Math.pow(block.getValue(i) * 1000., m + 1.);
            }

            int minMinutes = block.getIntervalMinutes();
            if (blockNumber == 0) {
                startTime = startTime.plusMinutes(minMinutes);
            }
            // Interval minutes become seconds here, and the 1e9 factor is undone when loads are
            // divided by 1e9 below.
            double coefficient = segment.sedimentMass * 1e9 / (integralTerm * (minMinutes * 60));

            LocalDateTime blockStart = block.getStartTime();
            // Steps before the block get zero concentration and zero load but are not added to the
            // subbasin results.
            while (step.getTime().isBefore(blockStart)) {
                loads[step.getIndex() - 1] = 0.0;
                output.setEndValue(step, 0.);
                step = step.next();
            }

            int minutesPerInterval = minMinutes;
            for (int i = 0, last = block.getPointCount() - 1; i < last; ++i) {
                double velocityLower = block.getValue(i) * 1000.;
                double velocityUpper = block.getValue(i + 1) * 1000.;

                // The average of the two endpoint concentrations. recordLoad adds this
                // concentration, not the load, to the results.
                double concentration = coefficient * 0.5 * (Math.pow(velocityLower, m) + Math.pow(velocityUpper, m));
                output.setEndValue(step, concentration);
                recordLoad(concentration);

                // A trapezoid load over one interval. Summed over the block, it equals coefficient
                // × integralTerm × interval seconds, which is the segment's sediment mass × 1e9.
                double load = 0.5 * (coefficient * Math.pow(velocityLower, m + 1) + coefficient * Math.pow(velocityUpper, m + 1)) * minutesPerInterval * 60;
                loads[step.getIndex() - 1] = load / 1e9;
                step = step.next();
            }
        }
        // Steps from the last block to the run end are zeroed, and each adds 0 to the results.
        while (step.getTime().isBefore(endTime)) {
            loads[step.getIndex() - 1] = 0.0;
            output.setEndValue(step, 0.);
            step = step.next();
            recordLoad(0.);
        }

        storeLoads(loads);
        commitStores();
        return result;
    }

    /**
     * Applies the same scheme per runoff event. The scaled values come from the transform's direct
     * runoff series, the interval is the run's step length, and the target mass comes from the
     * event volume and soil densities.
     */
    void computeErosionPeriods(List<RunoffEvent> periods) {
        double m = this.getRate().getDouble();
        double mp1 = m + 1.;

        AbstractComputeRun p = this.getProject();
        int steps = p.getStepTotal();
        int stepMinutes = p.getInterval();

        Subbasin sb = getModel();
        ManagedTimeSeries velocityInput = sb.getTransform().getDirectRunoffSeries();

        double[] loads = new double[steps + 1];
        ManagedTimeSeries output = getSedimentSeries();

        LocalDateTime endTime = p.getEndTime();

        TimeStep step = TimeStep.first(p);
        for (RunoffEvent period : periods) {
            LocalDateTime start = period.start;
            LocalDateTime end = period.end;

            // Only concentration is zeroed before an event; loads keeps its default 0 there, and
            // the results receive nothing.
            while (step.getTime().isBefore(start)) {
                output.setEndValue(step, 0.);
                step = step.next();
            }

            // Backs up one step so the event's first interval starts from the value just before
            // start; at the first step there is nothing earlier.
            if (step.getIndex() > 1) {
                step = step.previous();
            }

            TimeStep stepLower = step;
            // The trapezoid runs over consecutive end values: half of the first, each later one in
            // full until end, then half of the last taken back off below.
            double integralTerm = 0.5 * Math.pow(velocityInput.getEndValue(stepLower) * 1000., mp1);
            TimeStep stepUpper = stepLower.next();

            while (stepUpper.getTime().isBefore(end)) {
                integralTerm += Math.pow(velocityInput.getEndValue(stepUpper) * 1000., mp1);
                stepUpper = stepUpper.next();
            }

            // step lands on the last value counted, so subtracting half of it gives the closing
            // endpoint half weight. Scaled values 2, 4, 2 with m = 0 give 1 + 4 + 2 − 1 = 6, the
            // trapezoid area.
            step = stepUpper.previous();
            integralTerm = integralTerm - 0.5 * Math.pow(velocityInput.getEndValue(step) * 1000., mp1);

            double volume = period.volume;
            double erodibleVolumeKg = 0.;

            SoilDensities sb2 = model.getSedimentData().getDensities();
            double clay = sb2.getClayDensity().getValue().value();
            double silt = sb2.getSiltDensity().getValue().value();
            double sand = sb2.getSandDensity().getValue().value();

            SoilProfile profile = getSoilProfile();
            // Each grain class adds volume × its density × its gradation fraction × 0.01 × 0.001.
            // Sand density also serves gravel, cobble and boulder, and an unspecified class adds
            // nothing.
            for (int i = 0; i < profile.getElementCount(); ++i) {
                GrainSizeClass e = profile.getElement(i);
                double value = switch(e.getSoilClass()) {
                    case SAND,GRAVEL,COBBLE,BOULDER -> sand;
                    case CLAY -> clay;
                    case SILT -> silt;
                    case UNSPECIFIED -> 0.;
                };

                erodibleVolumeKg += volume * value * getModel().getSedimentData().getTotals().getFraction(i) * 0.01 * 0.001;
            }

            // Same form as the block coefficient, using the erodible mass and the run step.
            double alpha = erodibleVolumeKg * 1e9 / (integralTerm * (stepMinutes * 60.0));

            // Rescale the coefficient until the computed load matches the erodible mass.
            for (int i = 0; i < 2; ++i) {
                double totalLoad = 0.;
                for (step = stepLower; step.getTime().isBefore(end); step = step.next()) {
                    // This pass uses each step's start and end values, which need not match the
                    // end values the integral used, so the load total can miss the target.
                    double velocityLower = velocityInput.getStartValue(step) * 1000.;
                    double velocityUpper = velocityInput.getEndValue(step) * 1000.;

                    double concentration = alpha * 0.5 * (Math.pow(velocityLower, m) + Math.pow(velocityUpper, m));
                    output.setEndValue(step, concentration);

                    double load = 0.5 * (alpha * Math.pow(velocityLower, mp1) + alpha * Math.pow(velocityUpper, mp1)) * stepMinutes * 60.;
                    loads[step.getIndex() - 1] = load / 1e9;
                    totalLoad += load;
                }

                totalLoad /= 1e9;
                // Stops when there is no mass to match or the total is within 0.1%. For example, a
                // target of 50 and a total of 49.9 give 0.002, so alpha is scaled by 50/49.9 and,
                // after the first pass, computed again. At most two passes run.
                if (erodibleVolumeKg <= 0. || (Math.abs(totalLoad - erodibleVolumeKg) / erodibleVolumeKg) < 0.001) {
                    break;
                }

                // A zero total leaves alpha unchanged.
                if (totalLoad > 0.) {
                    alpha *= erodibleVolumeKg / totalLoad;
                }
            }
            // The results take each step's concentration once, as the last pass left it.
            for (step = stepLower; step.getTime().isBefore(end); step = step.next()) {
                recordLoad(output.getEndValue(step));
            }
        }
        while (step.getTime().isBefore(endTime)) {
            loads[step.getIndex() - 1] = 0.0;
            output.setEndValue(step, 0.0);
            step = step.next();
            recordLoad(0.);
        }

        // The results take the concentration series' unit system as their sediment type.
        SubbasinResults dataSeries = (SubbasinResults) model.getResults();
        dataSeries.setSedimentType(output.getUnitSystem());

        storeLoads(loads);
        commitStores();
    }

    /**
     * Adds one value to the subbasin results; callers pass concentrations.
     */
    private void recordLoad(double load) {
        SubbasinResults results = (SubbasinResults) model.getResults();
        results.addSediment(load);
    }

    /**
     * Finalizes and commits the concentration store, the concentration series and the load store
     * with the subbasin interval, then hands the sediment store to updateRoutingFlow.
     */
    void commitStores() {
        int interval = model.getTimeInterval();
        concentrationStore.finalizeInterval(interval);
        concentrationStore.commit();

        getSedimentSeries().finalizeInterval(interval);
        getSedimentSeries().commit();

        loadStore.finalizeInterval(interval);
        loadStore.commit();

        updateRoutingFlow(interval);
    }

    /**
     * Without the 2D diffusion-wave transform, it only finalizes the sediment store. With that
     * transform, it sums the flow values of all mesh boundary conditions element by element into a
     * series over the sediment store's series. With no boundary conditions it returns early, and
     * the sediment store is not finalized.
     */
    private void updateRoutingFlow(int interval) {
        if (!TransformMethod.TWO_D_DIFFUSION_WAVE.equals(model.getTransformMethod())) {
            sedimentStore.finalizeInterval(interval);
            return;
        }

        MeshModel mesh = ((DiffusionParameters)model.getTransform()).getMesh();
        List conditions = new ArrayList<>(mesh.getBoundaryConditions());
        if (conditions.isEmpty()) {
            return;
        }

        // The first condition sets the length, so every other condition needs at least that many
        // values.
        int valueCount = ((BoundaryCondition) conditions.get(0)).getFlowSeries().getValues().length;
        double[] totals = new double[valueCount];
        for (BoundaryCondition condition : (List<BoundaryCondition>) conditions) {
            double[] values = condition.getFlowSeries().getValues();
            for (int i = 0; i < valueCount; ++i) {
                totals[i] += values[i];
            }
        }

        ManagedTimeSeries result = new ManagedTimeSeries(sedimentStore.getSeries(), false);
        result.setTimeInterval(interval);
        result.setValues(totals);
    }

    public SoilProfile getSoilProfile() {
        return getModel().getSoilProfile();
    }

    /**
     * The same loads array goes to both stores, together with the gradation totals.
     */
    void storeLoads(double[] loads) {
        ErosionTotals totals = getModel().getSedimentData().getTotals();
        concentrationStore.addLoads(loads, totals);
        loadStore.addLoads(loads, totals);
    }

    /**
     * Returns 0 when there are no totals; otherwise it returns the count the totals report.
     */
    public int writeSeriesWithPath(String abPath, String ePart, PairedDataStore dataManager) {

        int result = 0;
        if (getTotals() != null) {
            result += getTotals().writeSeriesWithPath(abPath, ePart, dataManager);
        }
        return result;
    }

    public int writeSeries(String fullPath, PairedDataStore dataManager) {
        int result = 0;
        if (getTotals() != null) {
            result = getTotals().writeSeries(fullPath, dataManager);
        }
        return result;
    }

    public void attachDataHandler(DataChangeSet changeHandler) {
        if (getTotals() != null) {
            getTotals().attachDataHandler(changeHandler);
        }
    }

    public abstract void initialize();

    /**
     * These forward to tally, which must be set before they are called.
     */
    public void resetTally() {
        tally.reset();
    }

    public void addBasinRate(BasinRate rate) {
        tally.addBasinRate(rate);
    }

    public void addTimeStep(TimeStep step) {
        tally.addTimeStep(step);
    }

    public void removeBasinRate(BasinRate rate) {
        tally.removeBasinRate(rate);
    }

    public void removeTimeStep(TimeStep step) {
        tally.removeTimeStep(step);
    }

    /**
     * Does nothing at this level; subclasses may override it.
     */
    public void beforeRun() {

    }
}
