/*
 * Shared base for one record's longwave radiation element. It owns a lazily created period-average
 * time series with WATT/M2 and LANG/MIN units. reset sizes the series and sets its interval, a
 * subclass's initialize fills it, and getValue reads it back per step. Subclasses supply the
 * method type, parameter parsing and required measures. An optional WeightedAverager, made by
 * createAccumulator, lets weighted basin rates be averaged into the same series.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinRate;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LongwaveRadiationBase
        extends MetComponent {
    /**
     * Created on the first getSeries call. clearCache leaves it null if it was never made.
     */
    private ManagedTimeSeries series;
    /**
     * Changed only through setRadiation and independent of the series.
     */
    private double radiation;
    private boolean initialized;

    /**
     * Null until createAccumulator runs, so the accumulator methods below throw
     * NullPointerException if called before it.
     */
    protected WeightedAverager accumulator;

    public LongwaveRadiationBase(MetRecord record, int timeStep) {
        super(record, timeStep);
    }

    public LongwaveRadiationBase(MetComponent parent, MetRecord record) {
        super(parent, record);
    }

    public abstract LongwaveMethod getMethodType();

    public void reset() {
        this.initialized = false;
        // The series length is the basin's count, and its interval comes from the current run's
        // time interval specification.
        int size = this.getBasin().getCount();
        this.getSeries().setSize(size);
        this.getSeries().setInterval2(this.getProject().getSpecification().getTimeInterval());
    }

    public void onStep(TimeStep timeStep) {
    }

    /**
     * @param enabled true when the element is used by the run; see setActive
     */
    public void setEnabled(boolean enabled) {
        this.setActive(enabled);
    }

    /**
     * @return true when the element is used by the run; see isActive
     */
    public boolean isReady() {
        return this.isActive();
    }

    /**
     * @return the start of the stored series, or the earliest time before a run
     */
    public ZonedDateTime getStartTime() {
        LocalDateTime start = this.getSeries().getStartTime();
        // A missing start, as before the series holds data, maps to DateTimes.minDateTime; a
        // present start is read as UTC.
        return start == null ? DateTimes.minDateTime : start.atZone(ZoneOffset.UTC);
    }

    /**
     * @return the end of the stored series, or the earliest time before a run
     */
    public ZonedDateTime getEndTime() {
        LocalDateTime end = this.getSeries().getEndTime();
        return end == null ? DateTimes.minDateTime : end.atZone(ZoneOffset.UTC);
    }

    /** Drops the values computed for the last run. */
    public synchronized void clearCache() {
        // Checks the field directly, so clearing never creates a series.
        if (this.series != null) {
            this.series.clearValues();
        }
    }

    public abstract void initialize(AbstractComputeRun run);

    public void finish() {
    }

    public void setInterval(int minutes) {
        this.getSeries().setInterval2(minutes);
    }

    public double getValue(TimeStep timeStep) {
        return this.getSeries().getEndValue(timeStep);
    }

    public double getRadiation() {
        return this.radiation;
    }

    protected void setRadiation(double value) {
        this.radiation = value;
    }

    protected AbstractComputeRun getProject() {
        return this.getParent().getCurrentRun();
    }

    protected String getName() {
        return this.getParent().getRunName();
    }

    protected BasinElement getBasin() {
        return this.getParent().getBasinElement();
    }

    public double getLatitude() {
        return this.getBasin().getLatitudeAngle().getDegrees();
    }

    public ManagedTimeSeries getSeries() {
        if (this.series == null) {
            double scale = DataUnits.getScale(150, 250);
            this.series = new ManagedTimeSeries(DssDataType.PER_AVER, 2, new DataUnits("WATT/M2", "LANG/MIN", scale));
            this.series.setSpec(SeriesType.LONG_WAVE_RADIATION);
        }
        return this.series;
    }

    public abstract void readProperties(List<ParameterLine> lines);

    @Override
    public int writeModifiedInfo2(PrintWriter out) {
        out.println();
        out.println("     Begin Longwave Radiation: " + this.getMethodType().toString());
        return 0;
    }

    public void addRecord(String aPart, String cPart, String fPart) {
        String dPart = DataPaths.getDefaultPath();
        // Only the A, C, D and F parts are set here, and D comes from the DataPaths default path.
        this.getSeries().setPathnameParts(aPart, cPart, dPart, fPart);
    }

    public void setWindow(LocalDateTime start, LocalDateTime end, int block) {
        this.getSeries().setTimeWindow(start, end, block);
    }

    public List<HmsTimeSeries> getTimeSeries(String source) {
        ArrayList<HmsTimeSeries> result = new ArrayList<HmsTimeSeries>();
        HmsTimeSeries series = this.getSeries().getWindowedSeries();
        // The list is empty when no windowed series exists and otherwise holds exactly one entry.
        // The source argument is not used.
        if (series != null) {
            result.add(series);
        }
        return result;
    }

    public List<SeriesDescriptor> getDataTypes() {
        ArrayList<SeriesDescriptor> result = new ArrayList<SeriesDescriptor>();
        result.add(SeriesDescriptor.of(SeriesType.LONG_WAVE_RADIATION));
        return result;
    }

    public boolean isMerged() {
        return false;
    }

    public abstract Collection<? extends Measure> getRequiredTypes();

    public void createAccumulator() {
        this.accumulator = new WeightedAverager(this);
    }

    public void resetAccumulator() {
        this.accumulator.reset();
    }

    public void accumulate(BasinRate rate) {
        this.accumulator.addWeight(rate);
    }

    public void recordStep(TimeStep step) {
        this.accumulator.noteStep(step);
    }

    public void accumulateWeighted(BasinRate rate) {
        this.accumulator.addWeighted(rate);
    }

    public void applyAverage(TimeStep step) {
        this.accumulator.applyAverage(step);
    }

    /**
     * Reads the component's block; see readProperties.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        this.readProperties(lines);
    }
}
