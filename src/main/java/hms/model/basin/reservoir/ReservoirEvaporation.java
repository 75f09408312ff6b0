package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.data.DataRecord;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the evaporation methods of a reservoir. A method gives the volume that evaporates from
 * the pool during a step; the route takes it from the storage and the method keeps it as a series.
 */
public abstract class ReservoirEvaporation implements LossListener {

    /** The method's listeners; callers lock the list while they copy it. */
    protected final List<Object> listeners = new ArrayList<>();

    private final ReservoirElement reservoir;
    private LocalDateTime time;
    private ManagedTimeSeries evaporationSeries;

    /**
     * @param reservoir the reservoir the method belongs to
     */
    protected ReservoirEvaporation(ReservoirElement reservoir) {
        this.reservoir = reservoir;
    }

    /**
     * Copies a method for another reservoir; the listeners are not copied.
     *
     * @param that the method copied
     * @param reservoir the reservoir the copy belongs to
     */
    protected ReservoirEvaporation(ReservoirEvaporation that, ReservoirElement reservoir) {
        this(reservoir);
        this.time = that.time;
    }

    /**
     * @return the method's type, as {@link #getType()}
     */
    public EvaporationType getMethod() {
        return getType();
    }

    /**
     * @return the reservoir the method belongs to
     */
    public ReservoirElement getReservoir() {
        return reservoir;
    }

    /**
     * @param value the time whose month a method's rate is taken from
     */
    public void setCurrentTime(LocalDateTime value) {
        time = value;
    }

    /**
     * @return the time set last
     */
    public LocalDateTime getTime() {
        return time;
    }

    /**
     * @param listener an object told of the method's changes
     */
    public void addListener(Object listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @param listener a listener to drop
     */
    public void removeListener(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Marks the reservoir modified.
     */
    protected void markModified() {
        reservoir.markModified();
    }

    /**
     * Releases what the method holds: its listeners.
     */
    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Checks the method's inputs before a compute.
     *
     * @return the number of problems; none here
     */
    public int validateInputs() {
        return 0;
    }

    /**
     * Selects the sample of the method's parameters; the base method has none.
     */
    public void setIndex(int eventIndex) {
    }

    /**
     * The volume that evaporates during a step.
     *
     * @param elevation the pool elevation
     * @param seconds the step's length in seconds
     * @return the volume in cubic meters, or -Float.MAX_VALUE when it cannot be had
     */
    public abstract double computeEvaporation(double elevation, double seconds);

    /**
     * Takes the settings of another method of the same type; the base method has none.
     */
    public void copyFrom(LossListener method) {
    }

    /**
     * Reads the method's records; the base method has none.
     */
    public void parseInputs(List<ParameterLine> records) {
    }

    /**
     * Writes the method's name; a method writes its own records after it.
     */
    public void writeInput(PrintWriter stream) {
        stream.println("     Evaporation Method: " + getType());
    }

    /**
     * Changes a name the method refers to; the base method refers to none.
     */
    public void updateReferences(String key, String oldVal, String val) {
    }

    /** @return the number of gage references changed; the base method has none */
    public int renameGageReference(String pathname, String value, GageType type) {
        return 0;
    }

    /** @return the number of gage references dropped; the base method has none */
    public int removeGageReference(String pathname, GageType type) {
        return 0;
    }

    /** @return the number of table references changed; the base method has none */
    public int renameDataReference(String pathname, String value, DataRecord data) {
        return 0;
    }

    /** @return the number of table references dropped; the base method has none */
    public int removeDataReference(String pathname, DataRecord data) {
        return 0;
    }

    /**
     * Prepares a compute: the evaporation series writes in the model's unit system, as the
     * pool's series do.
     */
    public void prepare() {
        getEvaporationSeries().setOutputUnitSystem(reservoir.getUnitSystem());
    }

    /**
     * Reports the compute's warnings; the base method has none.
     */
    public void reportWarnings() {
    }

    /**
     * @return the evaporation series, in cubic meters per second
     */
    private ManagedTimeSeries getEvaporationSeries() {
        if (evaporationSeries == null) {
            evaporationSeries = new ManagedTimeSeries(DssDataType.PER_AVER, 2,
                    new DataUnits("M3/S", "CFS", DataUnits.conversionFactor(120, 220)));
            evaporationSeries.setSpec(SeriesType.UNKNOWN);
        }
        return evaporationSeries;
    }

    /**
     * Sets the window of the evaporation series.
     */
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        getEvaporationSeries().setTimeWindow(startTime, endTime, interval);
    }

    /**
     * Keeps a step's evaporation as the flow that carries the volume away over the step.
     *
     * @param ts the step
     * @param volume the volume in cubic meters
     */
    public void storeEvaporation(TimeStep ts, double volume) {
        getEvaporationSeries().setEndValue(ts, volume / (60.0 * ts.getMinutes()));
    }

    /**
     * @return the evaporation series of the last compute
     */
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> result = new ArrayList<>();
        if (evaporationSeries != null) {
            HmsTimeSeries windowed = evaporationSeries.getWindowedSeries();
            if (windowed != null) {
                windowed.setDescriptor(SeriesDescriptor.of(SeriesType.UNKNOWN, "Evaporation"));
                result.add(windowed);
            }
        }
        return result;
    }
}
