/*
 * Base for the diversion methods of a diversion element: it builds the subclass for a
 * DiversionType, holds the optional maximum diversion flow and volume, and splits each step's flow
 * into diverted flow and outflow. A run calls reset to cache the limits and clear the counters,
 * the subclass routing then hands each step's flow and requested diversion to applyDiversion, and
 * reportCounts warns afterwards about steps that were clamped. Parameter edits go through
 * updateValue or the limit setters, which mark the basin element modified and notify the
 * registered DiverterListener objects from a snapshot of the list. Reading a parameter file marks
 * each consumed ParameterLine done so that other readers skip it.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Diversion;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class FlowDiversionMethod {
    /**
     * Owning diversion element; it supplies the managed series, unit system, compute run and
     * message posting, and dispose clears it.
     */
    private Diversion basin;
    private ParameterValue maxVolume;
    private ParameterValue maxFlow;
    /**
     * Taken from the basin at construction; setParams may replace it.
     */
    private ManagedTimeSeries params;
    /**
     * Method named by the last parameter block read; it stays UNSPECIFIED until readMethodBlock
     * sets it and is compared with getMethodType by warnMethodChanged.
     */
    private DiversionType method;
    private boolean ended;
    private boolean enabled;
    /**
     * Guards only the compare-and-set inside the two updateValue methods; onChanged runs after it
     * is released.
     */
    ReentrantLock lock;
    /**
     * Every access is synchronized on the list itself, and notifications walk a snapshot so a
     * listener may detach during its own callback.
     */
    private final List<DiverterListener> listeners;
    /**
     * Outflow left by the last applyDiversion call.
     */
    private double flowRate;
    /**
     * Diverted flow stored by the last applyDiversion call.
     */
    private double volume;
    // Calculation variables
    private double cumulativeVolume;
    /**
     * Steps since reset whose requested diversion was negative and was raised to zero.
     */
    private int negativeCount;
    /**
     * Steps since reset whose diversion exceeded the flow, so that the whole flow was diverted.
     */
    private int overflowCount;
    /**
     * Converted maximum volume multiplied by 1000 at reset; zero or less turns the volume check
     * off.
     */
    private double volumeLimit;
    /**
     * Converted maximum flow cached at reset; zero or less turns the flow cap off.
     */
    private double flowLimit;
    /**
     * Set once the running total passes volumeLimit; from then on every step diverts nothing until
     * reset.
     */
    private boolean limitReached;

    /**
     * Maps a method type to a new subclass bound to the diversion; any type without a case, such
     * as UNSPECIFIED, throws IllegalArgumentException.
     */
    public static FlowDiversionMethod create(final DiversionType method, final Diversion diversion) {
        switch (method) {
            case INFLOW_DIVERSION:
                return new InflowDiverter(diversion);
            case LATERAL_WEIR:
                return new LateralWeirDiverter(diversion);
            case PUMP:
                return new PumpDiverter(diversion);
            case CONSTANT:
                return new FlowDiverter(diversion);
            case SPECIFIED:
                return new FlowGageDiverter(diversion);
            case NONE:
                return new EndFlowDiverter(diversion);
            default:
                throw new IllegalArgumentException("Unknown Flow Diversion method: " + method);
        }
    }

    /**
     * Picks the subclass from the type source reports; four branches cast source to that subclass,
     * so its type must match its class, while the inflow and none branches accept any method.
     */
    public static FlowDiversionMethod copy(final FlowDiversionMethod source, final Diversion parent) {
        DiversionType method = source.getMethodType();
        FlowDiversionMethod result;
        switch (method) {
            case INFLOW_DIVERSION:
                result = new InflowDiverter(source, parent);
                break;
            case LATERAL_WEIR:
                result = new LateralWeirDiverter((LateralWeirDiverter) source, parent);
                break;
            case PUMP:
                result = new PumpDiverter((PumpDiverter) source, parent);
                break;
            case CONSTANT:
                result = new FlowDiverter((FlowDiverter) source, parent);
                break;
            case SPECIFIED:
                result = new FlowGageDiverter((FlowGageDiverter) source, parent);
                break;
            case NONE:
                result = new EndFlowDiverter(source, parent);
                break;
            default:
                throw new IllegalArgumentException("Unknown flow diverter method = " + method);
        }
        return result;
    }

    /**
     * Limits start as new VOLUME and FLOW values in the basin's unit system, and the read method
     * stays UNSPECIFIED until a block is read.
     */
    public FlowDiversionMethod(final Diversion basin) {
        this.basin = basin;
        this.params = this.basin.getManagedTimeSeries();
        this.maxVolume = new ParameterValue(ParameterKind.VOLUME, basin.getUnitSystem());
        this.maxFlow = new ParameterValue(ParameterKind.FLOW, basin.getUnitSystem());
        this.method = DiversionType.UNSPECIFIED;
        this.ended = false;
        this.enabled = true;
        this.lock = new ReentrantLock();
        this.listeners = new ArrayList<>();
    }

    /**
     * Only the two limit values come from source; the series comes from the new basin, while
     * listeners, run counters, the read method and the ended flag start fresh.
     */
    public FlowDiversionMethod(final FlowDiversionMethod source, final Diversion basin) {
        this.basin = basin;
        this.params = this.basin.getManagedTimeSeries();
        this.maxFlow = new ParameterValue(source.maxFlow);
        this.maxVolume = new ParameterValue(source.maxVolume);
        this.method = DiversionType.UNSPECIFIED;
        this.ended = false;
        this.enabled = true;
        this.lock = new ReentrantLock();
        this.listeners = new ArrayList<>();
    }

    protected ManagedTimeSeries getParams() {
        return this.params;
    }

    public void setParams(final ManagedTimeSeries paramSet) {
        this.params = paramSet;
    }

    /**
     * Detaches each listener from a copy, because detach calls removeListener and would otherwise
     * change the list being iterated; the object must not be used afterwards, since the basin and
     * both limits are null.
     */
    public void dispose() {
        if (this.listeners != null && this.listeners.size() > 0) {
            synchronized (this.listeners) {
                final List<DiverterListener> copy = new ArrayList<>(this.listeners);
                for (DiverterListener listener : copy) {
                    listener.detach();
                }
                this.listeners.clear();
            }
        }
        this.basin = null;
        this.maxFlow = null;
        this.maxVolume = null;
    }

    public void addListener(final DiverterListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(final DiverterListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Snapshot taken under the list's monitor, so callers may iterate it while listeners are added
     * or removed.
     */
    protected List<DiverterListener> getListeners() {
        List<DiverterListener> listeners = null;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }
        return listeners;
    }

    /**
     * Stores value only when its precision or its value differs from the current one, so a
     * precision change alone still counts; returns 0 when nothing changed, otherwise the setter's
     * result.
     */
    protected int updateValue(final Parameter<ParameterValue> prop, final HecDouble value) {
        int result = 0;
        boolean changed = false;
        this.lock.lock();
        try {
            final HecDouble current = prop.getValue().getValue();
            if (current.precision() != value.precision() || !current.equals(value)) {
                result = prop.getValue().setValue(value);
                changed = true;
            }
        } finally {
            this.lock.unlock();
            if (changed) {
                this.onChanged(prop);
            }
        }
        return result;
    }

    /**
     * An unparsable string returns -3 without notification, an unchanged value returns 0 silently,
     * and a real change calls onChanged once the lock is released.
     */
    protected int updateValue(final Parameter<ParameterValue> prop, final String value) {
        int result = 0;
        boolean changed = false;
        this.lock.lock();
        try {
            if (prop.setValue(value)) {
                changed = true;
            }
        } catch (NumberFormatException e) {
            result = -3;
        } finally {
            this.lock.unlock();
            if (changed) {
                this.onChanged(prop);
            }
        }
        return result;
    }

    /**
     * Hook that both updateValue methods call after a real change, outside the lock.
     */
    protected abstract void onChanged(final Parameter<?> p0);

    /**
     * Tells the basin which parameter changed, then marks it modified and sends onUpdate to the
     * listeners.
     */
    protected void notifyChange(final Parameter<?> prop) {
        this.basin.parameterChanged(prop);
        this.notifyListeners();
    }

    /**
     * Marks the basin modified first, then calls onUpdate on a snapshot so that listeners which
     * detach during the callback don't disturb the loop.
     */
    protected void notifyListeners() {
        this.basin.markModified();
        List<DiverterListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }
        for (DiverterListener listener : listeners) {
            listener.onUpdate();
        }
    }

    public abstract DiversionType getMethodType();

    public Diversion getBasin() {
        return this.basin;
    }

    protected AbstractComputeRun getProject() {
        return this.getBasin().getComputeRun();
    }

    /**
     * Text equal to the current value, ignoring case, is a no-op returning 0 with no notification;
     * otherwise it is parsed at the data store's default precision, and listeners hear
     * onVolumeChange whatever result the setter returns.
     */
    public int setMaxVolume(final String limit) {
        if (this.maxVolume.toString().compareToIgnoreCase(limit) == 0) {
            return 0;
        }
        final int precision = DataStore.getInstance().getDefaultPrecision();
        final int result = this.maxVolume.setValue(limit, precision);
        this.notifyVolume();
        return result;
    }

    /**
     * Compares only the value, not the precision as updateValue does; an equal limit returns 0
     * without notification.
     */
    public int setMaxVolume(final HecDouble limit) {
        if (this.maxVolume.getValue().equals(limit)) {
            return 0;
        }
        final int result = this.maxVolume.setValue(limit);
        this.notifyVolume();
        return result;
    }

    /**
     * Same rules as the text volume setter, except that listeners hear onDemandChange.
     */
    public int setMaxFlow(final String limit) {
        if (this.maxFlow.toString().compareToIgnoreCase(limit) == 0) {
            return 0;
        }
        final int precision = DataStore.getInstance().getDefaultPrecision();
        final int result = this.maxFlow.setValue(limit, precision);
        this.notifyDemand();
        return result;
    }

    public int setMaxFlow(final HecDouble limit) {
        if (this.maxFlow.getValue().equals(limit)) {
            return 0;
        }
        final int result = this.maxFlow.setValue(limit);
        this.notifyDemand();
        return result;
    }

    /**
     * Returns a new ParameterValue built from the field rather than the field itself.
     */
    public ParameterValue getMaxVolume() {
        return new ParameterValue(this.maxVolume);
    }

    public ParameterValue getMaxFlow() {
        return new ParameterValue(this.maxFlow);
    }

    public synchronized void setPrecision(final int newPrecision) {
        this.maxFlow.setPrecision(newPrecision);
        this.maxVolume.setPrecision(newPrecision);
    }

    /**
     * Checks only the limits that are defined and returns how many failed, 0 to 2, posting one
     * error through the basin for each.
     */
    public int validate() {
        int result = 0;
        final Object[] vars = { this.getBasin().getName() };
        if (this.getMaxVolume().getValue().isDefined() && this.getMaxVolume().validate() != 0) {
            this.postError(42800, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++result;
        }
        if (this.getMaxFlow().getValue().isDefined() && this.getMaxFlow().validate() != 0) {
            this.postError(42801, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++result;
        }
        return result;
    }

    /**
     * The base method refers to no gage or table, so these four report zero changes.
     */
    public int applyParameter(final String fileName, final String point, final GageType type) {
        return 0;
    }

    public int applyParameter(final String fileName, final GageType type) {
        return 0;
    }

    public int applyTable(final String fileName, final String point, final DataType type) {
        return 0;
    }

    public int applyTable(final String fileName, final DataType type) {
        return 0;
    }

    public abstract void routeFlow(final TimeStep p0, final boolean p1);

    /**
     * Hands TimeStep.copyOf of the step, not the step itself, to routeFlowState.
     */
    public void routeInflow(final TimeStep p) {
        this.routeFlowState(TimeStep.copyOf(p));
    }

    public abstract void routeFlowState(final TimeStep p0);

    /**
     * Must run before a run's first applyDiversion: it clears the counters and the volume total
     * and caches both limits in converted units; for example, a converted maximum volume of 2.5
     * caches a volumeLimit of 2500.
     */
    public void reset() {
        this.negativeCount = 0;
        this.overflowCount = 0;
        this.cumulativeVolume = 0.0;
        this.limitReached = false;
        this.flowLimit = this.getMaxFlow().getConvertedValue().value();
        this.volumeLimit = this.getMaxVolume().getConvertedValue().value() * 1000.0;
    }

    @SuppressWarnings("unused")
    public void onStep(final TimeStep p) {
    }

    /**
     * Posts at most two warnings, one for each nonzero counter, straight to ErrorProcessor rather
     * than through the basin; only reset clears the counters.
     */
    public void reportCounts() {
        Object[] vars;
        if (this.negativeCount > 0) {
            vars = new Object[]{ Integer.toString(this.negativeCount), this.basin.getName() };
            ErrorProcessor.notifyError(42802, vars, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        if (this.overflowCount > 0) {
            vars = new Object[]{ Integer.toString(this.overflowCount), this.basin.getName() };
            ErrorProcessor.notifyError(42803, vars, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    public double getFlowRate() {
        return this.flowRate;
    }

    public void setFlowRate(double newQ) {
        this.flowRate = newQ;
    }

    public double getVolume() {
        return this.volume;
    }

    protected void setVolume(final double volume) {
        this.volume = volume;
    }

    /**
     * Splits flow into diverted flow and outflow, stores them through setVolume and setFlowRate,
     * and always returns 0; the clamps run in this order and each works on the result of the one
     * before.
     */
    protected int applyDiversion(double flow, double diversion) {
        // A negative request diverts nothing and is counted.
        if (diversion < 0.0) {
            diversion = 0.0;
            ++this.negativeCount;
        }
        double outflow = flow - diversion;
        // A request above the flow diverts all of it: flow 10 with diversion 12 gives outflow 0
        // and diversion 10, counted as an overflow.
        if (outflow < 0.0) {
            outflow = 0.0;
            diversion = flow;
            ++this.overflowCount;
        }
        // The flow cap applies after the overflow clamp: with flowLimit 4, that diversion of 10
        // becomes 4 and outflow becomes 6.
        if (this.flowLimit > 0.0 && diversion > this.flowLimit) {
            diversion = this.flowLimit;
            outflow = flow - diversion;
        }
        // Snaps rounding residue to zero before the volume step.
        if (Math.abs(outflow) < 1.0E-10) {
            outflow = 0.0;
        }
        // Adds this step's diversion times interval times 60 to the running total; when the total
        // passes the limit, the excess is taken back out of this step's diversion, and every later
        // step diverts nothing.
        if (this.volumeLimit > 0.0) {
            if (this.limitReached) {
                diversion = 0.0;
                outflow = flow;
            } else {
                final int interval = this.getProject().getInterval();
                this.cumulativeVolume += diversion * interval * 60.0;
                if (this.cumulativeVolume > this.volumeLimit) {
                    // With limit 3000, interval 1, a total of 2900 and diversion 4, the step adds
                    // 240 for a total of 3140; the excess 140 divided by 60 is subtracted, leaving
                    // a diversion of about 1.667 and outflow of flow minus that.
                    diversion -= (this.cumulativeVolume - this.volumeLimit) / (interval * 60.0);
                    outflow = flow - diversion;
                    final Object[] vars = { this.maxVolume.toString(), this.basin.getName() };
                    // Posted only once, because limitReached stops any further accumulation.
                    ErrorProcessor.notifyError(40368, vars, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    this.limitReached = true;
                }
            }
        }
        this.setVolume(diversion);
        this.setFlowRate(outflow);
        return 0;
    }

    /**
     * Goes through the public setters, so each changed limit marks the basin modified and notifies
     * the listeners, while equal limits stay silent.
     */
    public synchronized void copyLimits(final FlowDiversionMethod source) {
        this.setMaxFlow(source.getMaxFlow().getValue());
        this.setMaxVolume(source.getMaxVolume().getValue());
    }

    /**
     * Writes the type line, then one line with two decimals for each defined limit; undefined
     * limits are left out.
     */
    public synchronized void printSummary(final PrintWriter writer) {
        writer.println();
        writer.println("     Flow Diverter: " + this.getMethodType().toString());
        if (this.maxVolume.isDefined()) {
            writer.println("     Maximum Diversion Volume: " + this.maxVolume.format(2));
        }
        if (this.maxFlow.isDefined()) {
            writer.println("     Maximum Diversion Flow: " + this.maxFlow.format(2));
        }
    }

    /**
     * Takes only the two limit keys, skips lines already done and marks the ones it takes as done;
     * each value is parsed at precision 2 and set through the value setter, so listeners are
     * notified and a repeated key leaves the last value.
     */
    public void readProperties(final List<ParameterLine> lines) {
        final ParameterValue temp = new ParameterValue();
        for (ParameterLine parameterLine : lines) {
            if (parameterLine.done) {
                continue;
            }
            if (parameterLine.key.equalsIgnoreCase("MaximumDiversionVolume")) {
                parameterLine.done = true;
                temp.setValue(parameterLine.value, 2);
                this.setMaxVolume(temp.getValue());
            }
            else {
                if (!parameterLine.key.equalsIgnoreCase("MaximumDiversionFlow")) {
                    continue;
                }
                parameterLine.done = true;
                temp.setValue(parameterLine.value, 2);
                this.setMaxFlow(temp.getValue());
            }
        }
    }

    /**
     * The base method uses no series or tables, so both lists come back new and empty.
     */
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<>();
    }

    public List<SeriesDescriptor> getTables() {
        return new ArrayList<>();
    }

    @SuppressWarnings("unused")
    public void onRunEvent(DataChangeSet p) {
    }

    /**
     * Called by the series and table listener classes whenever their source changes.
     */
    protected void refreshBasin() {
        this.getBasin().refresh();
    }

    @SuppressWarnings("unused")
    public void onPropertyChanged(final String tsName, final String tsPath) {
    }

    @SuppressWarnings("unused")
    public void onTimeWindow(final LocalDateTime start, final LocalDateTime end, final int id) {
    }

    /**
     * Writes only the type line and always returns 0.
     */
    public int printDescription(final PrintWriter writer) {
        writer.println("  Diverter: " + this.getMethodType().toString());
        return 0;
    }

    public abstract int readProperties(final String p0, final List<ParameterLine> p1);

    protected DiversionType getMethod() {
        return this.method;
    }

    protected void setMethod(final DiversionType method) {
        this.method = method;
    }

    protected void setEnded(final boolean ended) {
        this.ended = ended;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ignores the parameter and only sets the enabled flag.
     */
    @SuppressWarnings("unused")
    public void setEnabledFrom(UncertaintyParameter p, boolean e) {
        this.setEnabled(e);
    }

    /**
     * Marks every undone line done up to and including the first end marker, so a foreign block is
     * consumed whole, and leaves the method not ended.
     */
    protected void readEndProperties(final List<ParameterLine> lines) {
        for (ParameterLine pl : lines) {
            if (!pl.done) {
                if (pl.key.equalsIgnoreCase("EndFlowDiverter") || pl.key.equalsIgnoreCase("EndDiverter")) {
                    pl.done = true;
                    break;
                }
                pl.done = true;
            }
        }
        this.setEnded(false);
    }

    /**
     * Same as {@link #copyLimits(FlowDiversionMethod)}; a method with values of its own copies them too.
     *
     * @param source the method copied
     */
    public synchronized void copyFrom(final FlowDiversionMethod source) {
        this.copyLimits(source);
    }

    /**
     * Same as {@link #getMethodType()}.
     *
     * @return the kind of the method
     */
    public DiversionType getType() {
        return this.getMethodType();
    }

    /**
     * Same as {@link #onPropertyChanged(String, String)}: the diversion's series got new pathname
     * parts.
     *
     * @param first the first part
     * @param last the last part
     */
    public void setPathnameParts(final String first, final String last) {
        this.onPropertyChanged(first, last);
    }

    /**
     * Same as {@link #printSummary(PrintWriter)}.
     *
     * @param writer the .basin file
     */
    public void writeSummary(final PrintWriter writer) {
        this.printSummary(writer);
    }

    /**
     * Same as {@link #printDescription(PrintWriter)}.
     *
     * @param writer the parameter file
     * @return 0 on success
     */
    public int writeParameters(final PrintWriter writer) {
        return this.printDescription(writer);
    }

    /**
     * Same as {@link #readProperties(String, List)}.
     *
     * @param method the method the block names
     * @param lines the lines of the block
     * @return 0 on success
     */
    public int readParameters(final String method, final List<ParameterLine> lines) {
        return this.readProperties(method, lines);
    }

    /**
     * Same as {@link #setEnabledFrom(UncertaintyParameter, boolean)}.
     *
     * @param parameter the parameter evaluated
     * @param enabled whether the method is enabled
     */
    public void evaluateParameter(final UncertaintyParameter parameter, final boolean enabled) {
        this.setEnabledFrom(parameter, enabled);
    }

    /**
     * Same as {@link #applyParameter(String, String, GageType)}: follows a renamed gage.
     *
     * @param oldName the gage's old name
     * @param newName its new name
     * @param type its type
     * @return the number of references changed
     */
    public int updateGageReferences(final String oldName, final String newName, final GageType type) {
        return this.applyParameter(oldName, newName, type);
    }

    /**
     * Same as {@link #applyParameter(String, GageType)}: drops a removed gage.
     *
     * @param name the gage's name
     * @param type its type
     * @return the number of references dropped
     */
    public int countGageReferences(final String name, final GageType type) {
        return this.applyParameter(name, type);
    }

    /**
     * Same as {@link #applyTable(String, String, DataType)}: follows a renamed table.
     *
     * @param oldName the table's old name
     * @param newName its new name
     * @param type its type
     * @return the number of references changed
     */
    public int updateTableReferences(final String oldName, final String newName, final DataType type) {
        return this.applyTable(oldName, newName, type);
    }

    /**
     * Same as {@link #applyTable(String, DataType)}: drops a removed table.
     *
     * @param name the table's name
     * @param type its type
     * @return the number of references dropped
     */
    public int countTableReferences(final String name, final DataType type) {
        return this.applyTable(name, type);
    }

    /**
     * Routes nothing; warns, during the main compute, when the method read from the file is
     * another one than this.
     *
     * @param updateState true during the main compute
     */
    protected void warnMethodChanged(final boolean updateState) {
        // Before any block is read, getMethod is the constructor's UNSPECIFIED, so the comparison
        // is then made against that value.
        if (updateState && this.getMethod() != this.getMethodType()) {
            final Object[] ids = { this.getMethod().getDisplayName(), this.getBasin().getName() };
            this.postError(42815, ids, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Reads a method's block of a parameter file: when the block names this method, only its end
     * marker is consumed and the block counts as ended; another method's block is consumed whole.
     *
     * @param method the method the block names
     * @param lines the lines of the block
     * @return 0
     */
    protected int readMethodBlock(final String method, final List<ParameterLine> lines) {
        // On a match, only the first undone end marker is marked done, and lines ahead of it stay
        // undone for other readers.
        this.setMethod(DiversionType.fromName(method));
        if (this.getMethod().equals(this.getMethodType())) {
            for (ParameterLine line : lines) {
                if (!line.done && (line.key.equalsIgnoreCase("EndFlowDiverter") || line.key.equalsIgnoreCase("EndDiverter"))) {
                    line.done = true;
                    break;
                }
            }
            this.setEnded(true);
        } else {
            this.readEndProperties(lines);
        }
        return 0;
    }

    /**
     * Marks the basin modified, then builds one ParameterValue from the current flow limit and
     * passes that same instance to every listener on a snapshot.
     */
    private void notifyDemand() {
        this.basin.markModified();
        List<DiverterListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }
        final ParameterValue curValue = new ParameterValue(this.maxFlow);
        for (DiverterListener listener : listeners) {
            listener.onDemandChange(curValue);
        }
    }

    /**
     * Same pattern as notifyDemand, for the volume limit and onVolumeChange.
     */
    private void notifyVolume() {
        this.basin.markModified();
        List<DiverterListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }
        final ParameterValue curValue = new ParameterValue(this.maxVolume);
        for (DiverterListener listener : listeners) {
            listener.onVolumeChange(curValue);
        }
    }

    /**
     * Routes messages through the basin, unlike reportCounts, which calls ErrorProcessor directly.
     */
    protected void postError(int id, final Object[] vars, final ErrorLevel level, final ErrorDestination dest) {
        this.getBasin().postMessage(id, vars, level, dest);
    }
}
