package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.ConcentrationStore;
import hms.model.basin.erosion.SedimentStore;
import hms.model.basin.erosion.SoilProfile;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the methods by which a reservoir releases the sediment that flows into it. A method
 * gives its trap efficiency, the fraction of the inflowing sediment the pool keeps.
 */
public abstract class LossMethod {

    /** The method's listeners; callers lock the list while they copy it. */
    protected final List<ComponentListener> listeners = new ArrayList<>();

    private final ReservoirElement reservoir;
    /** The sediment stores of the pool: inflow, outflow, residue, erosion and accumulation. */
    private final ConcentrationStore[] stores = new ConcentrationStore[5];
    /** What the pool holds at the end of the step last routed, by class; null before a run's first step. */
    private GrainClassValues held;
    private int decimals;

    /**
     * @param reservoir the reservoir the method belongs to
     */
    protected LossMethod(ReservoirElement reservoir) {
        this.reservoir = reservoir;
        this.decimals = reservoir.getDecimals();
    }

    /**
     * Copies a method for another reservoir; the listeners are not copied.
     *
     * @param source the method copied
     * @param reservoir the reservoir the copy belongs to
     */
    protected LossMethod(LossMethod source, ReservoirElement reservoir) {
        this.reservoir = reservoir;
        this.decimals = source.decimals;
    }

    /**
     * @return the method's type
     */
    public abstract SedimentMethodType getType();

    /** @return the reservoir the method belongs to */
    public ReservoirElement getReservoirElement() {
        return reservoir;
    }

    /** @return the reservoir the method belongs to */
    public ReservoirElement getReservoir() {
        return reservoir;
    }

    /** @return the grain size classes the reservoir's sediment is kept in */
    protected SoilProfile getGradation() {
        return reservoir.getSoilProfile();
    }

    /** @return the sediment arriving in the pool each step, by class */
    protected ConcentrationStore getInflowStore() {
        return store(0, SeriesType.SEDIMENT_LOAD);
    }

    /** @return the sediment released through the main outlet each step, by class */
    protected ConcentrationStore getOutflowStore() {
        return store(1, SeriesType.SEDIMENT_LOAD);
    }

    /** @return the sediment released through the auxiliary outlet each step, by class */
    protected ConcentrationStore getResidueStore() {
        return store(2, SeriesType.DIVERTED_SEDIMENT);
    }

    /** @return the sediment scoured from the pool's bed each step, by class */
    protected ConcentrationStore getErosionStore() {
        return store(3, SeriesType.SEDIMENT_LOAD);
    }

    /** @return the sediment the pool holds at the end of each step, by class */
    public ConcentrationStore getAccumulationStore() {
        return store(4, SeriesType.SEDIMENT_VOLUME);
    }

    private synchronized ConcentrationStore store(int index, SeriesType type) {
        if (stores[index] == null) {
            stores[index] = index == 4
                ? new SedimentStore(reservoir.getSedimentSpec(), SeriesDescriptor.of(type), DssDataType.INST_VAL)
                : new ConcentrationStore(reservoir.getSedimentSpec(), SeriesDescriptor.of(type), DssDataType.PER_CUM);
        }
        return stores[index];
    }

    /**
     * Sets the window of the pool's sediment stores for a run, which starts with an empty pool.
     */
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        held = null;
        for (int i = 0; i < stores.length; i++) {
            store(i, i == 2 ? SeriesType.DIVERTED_SEDIMENT : i == 4 ? SeriesType.SEDIMENT_VOLUME : SeriesType.SEDIMENT_LOAD)
                .setTimeWindow(start, end, interval);
        }
    }

    /**
     * Computes a step's sediment of the pool: what arrives enters the inflow store, the method
     * prepares the step and computes what it releases, and what it released through the main
     * outlet goes on; a method that releases by no store of its own passes all of it on.
     *
     * @param time the step
     * @param inflow the sediment arriving, by class
     * @param outflow receives the sediment released downstream, by class
     */
    public void routeSediment(TimeStep time, GrainClassValues inflow, GrainClassValues outflow) {
        getInflowStore().setValues(time, inflow);
        compute(time, false);
        computeSediment(time);
        // The method gives what the pool keeps of the step's sediment; the pool holds that on top
        // of what it held at the end of the step before.
        GrainClassValues kept = getAccumulationStore().getValues(time);
        if (kept != null) {
            for (int i = 0; held != null && i < kept.size(); i++) {
                kept.set(i, kept.get(i) + held.get(i));
            }
            held = kept;
            getAccumulationStore().setValues(time, held);
        }
        GrainClassValues released = getOutflowStore().getValues(time);
        outflow.copyFrom(released != null ? released : inflow);
    }

    /**
     * @return true when the method checks the pool's sediment against the storage the route
     *         computed; the efficiencies alone balance it here
     */
    protected boolean useMassBalance() {
        return false;
    }

    /** @return the compute run of the reservoir, or null */
    public AbstractComputeRun getComputeRun() {
        return reservoir.getComputeRun();
    }

    /** @param d the decimal places the method's values are shown with */
    public void setDecimals(int d) {
        decimals = d;
    }

    /**
     * @param listener a listener to tell of changes
     */
    public void addListener(ComponentListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @param listener a listener to drop
     */
    public void removeListener(ComponentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Marks the reservoir modified and tells every listener that the method changed.
     */
    protected void notifyListeners() {
        reservoir.markModified();
        List<ComponentListener> copies;
        synchronized (listeners) {
            copies = new ArrayList<>(listeners);
        }
        for (ComponentListener listener : copies) {
            listener.changed();
        }
    }

    /**
     * Checks the method before a compute; the base method has nothing to check.
     *
     * @return the number of problems
     */
    public int validate(MessagePoster poster) {
        return 0;
    }

    /**
     * Reloads what the method reads for the run; the base method reads nothing.
     */
    public void refresh() {
    }

    /**
     * The fraction of the inflowing sediment the pool keeps during a step.
     *
     * @param time the step
     * @param vol the step's inflow volume
     * @return the fraction; the base method keeps nothing
     */
    protected double getEfficiency(TimeStep time, double vol) {
        return 0.0;
    }

    /**
     * Prepares a step's sediment compute; the base method keeps no state of its own.
     *
     * @return 0
     */
    public int compute(TimeStep time, boolean controlsChanged) {
        return 0;
    }

    /**
     * Computes the sediment a step releases: the pool keeps the share of each class that its trap
     * efficiency gives and releases the rest through the main outlet.
     */
    protected void computeSediment(TimeStep time) {
        GrainClassValues arriving = getInflowStore().getValues(time);
        double volume = reservoir.getCombinedInflowSeries().getEndValue(time) * time.getIntervalMinutes() * 60.0;
        double trapped = getEfficiency(time, volume);
        GrainClassValues released = new GrainClassValues(getGradation());
        GrainClassValues kept = new GrainClassValues(getGradation());
        for (int i = 0; i < arriving.size(); i++) {
            released.set(i, arriving.get(i) * (1.0 - trapped));
            kept.set(i, arriving.get(i) * trapped);
        }
        getOutflowStore().setValues(time, released);
        getAccumulationStore().setValues(time, kept);
    }

    /**
     * Selects the sample of the method's parameters; the base method has none.
     */
    public void setIndex(int eventIndex) {
    }

    /**
     * Takes the settings of another method; the base method has none.
     */
    public void copyFrom(LossMethod that) {
    }

    /**
     * Reads the method's records; the base method marks its end line read.
     */
    public void parseInputs(List<ParameterLine> records) {
        for (ParameterLine line : records) {
            if (!line.done && line.key.equalsIgnoreCase("EndSedimentMethod")) {
                line.done = true;
                break;
            }
        }
    }

    /**
     * Reads the method's records, as {@link #parseInputs(List)}.
     */
    public void readParameters(List<ParameterLine> lines) {
        parseInputs(lines);
    }

    /**
     * Reads a saved state; the base method keeps none.
     *
     * @return 0
     */
    public int readRecords(List<ParameterLine> records) {
        return 0;
    }

    /**
     * Writes the method's name; a method writes its own records after it.
     */
    public void writeInput(PrintWriter stream) {
        stream.println("     Sediment Method: " + getType());
    }

    /**
     * Writes the method's records, as {@link #writeInput(PrintWriter)}.
     */
    public void writeSummary(PrintWriter out) {
        writeInput(out);
    }

    /**
     * Renames a gage the method refers to; the base method refers to none.
     *
     * @return the number of references changed
     */
    public int onRecordRenamed(String oldName, String newName, GageType type) {
        return 0;
    }

    /**
     * Drops a gage the method refers to; the base method refers to none.
     *
     * @return the number of references dropped
     */
    public int onRecordDeleted(String name, GageType type) {
        return 0;
    }

    /**
     * Reads a gage's value at the end of each step of a window.
     *
     * @param name the gage's name
     * @param type the gage's type
     * @param start the window's start
     * @param end the window's end
     * @param interval the step length in minutes
     * @return one value per step, or null when there is no such gage
     */
    protected double[] loadPercentByCell(String name, GageType type, LocalDateTime start, LocalDateTime end, int interval) {
        SeriesRecord record = DataStore.getInstance().findRecord(name, type);
        if (record == null || interval <= 0) {
            reservoir.postMessage(50102, new Object[]{name, reservoir.getName()}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }
        BufferedTimeSeriesReader reader = new BufferedTimeSeriesReader(record);
        reader.setIntervalMinutes(interval);
        int count = (int) (Duration.between(start, end).toMinutes() / interval);
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = reader.valueAt(start.plusMinutes((long) (i + 1) * interval));
        }
        return values;
    }
}
