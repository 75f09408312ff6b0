package hms.model.met.dewpoint;

import hec.heclib.dss.DssDataType;

import hms.geo.ModelSettings;
import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The moisture of the air at one met record: a series of the dew point, or of the relative
 * humidity, of each step. {@link #valueAt} gives the dew point and {@link #computeIndex} the
 * relative humidity, whichever the method stores. Subclasses compute the values and collect them
 * over the record's basin components with an accumulator.
 */
public abstract class DewPointData extends MetComponent {

    /** Dew point of each step. */
    private ManagedTimeSeries dewPointSeries;
    /** Relative humidity of each step, in percent. */
    private ManagedTimeSeries humiditySeries;
    /** True once the series hold the values of the present run. */
    private boolean computed;
    /** True when the values of the present run have errors. */
    private boolean errorFlag;
    /** True when missing values may be ignored. */
    private boolean ignoreErrors;

    /**
     * @param record the record
     * @param order order of the component
     */
    protected DewPointData(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected DewPointData(MetComponent source, MetRecord record) {
        super(source, record);
    }

    /** @return the method the data belong to */
    public abstract DewPointMethod getMethodType();

    /** @return the quantity the data store */
    public abstract MetricType getMetric();

    /** @return the dew point of a step */
    public abstract double valueAt(TimeStep step);

    /** @return the relative humidity of a step, in percent */
    public abstract double computeIndex(TimeStep step);

    /** @return the smallest valid value */
    public abstract double getMinValue();

    /** @return the largest valid value */
    public abstract double getMaxValue();

    /** @return the dew point of a step; see valueAt */
    public double getDewPoint(TimeStep step) {
        return valueAt(step);
    }

    /** @return the relative humidity of a step; see computeIndex */
    public double getRelativeHumidity(TimeStep step) {
        return computeIndex(step);
    }

    /** @return the dew point of each step */
    public synchronized ManagedTimeSeries getDewPointSeries() {
        if (dewPointSeries == null) {
            dewPointSeries = new ManagedTimeSeries(DssDataType.PER_AVER, 2, new DataUnits("DEG C", "DEG F", true));
            dewPointSeries.setSeriesType(SeriesType.DEW_POINT_TEMPERATURE);
        }
        return dewPointSeries;
    }

    /** @return the relative humidity of each step */
    public synchronized ManagedTimeSeries getHumiditySeries() {
        if (humiditySeries == null) {
            humiditySeries = new ManagedTimeSeries(DssDataType.PER_AVER, 2, new DataUnits("%", "%", 1.0));
            humiditySeries.setSeriesType(SeriesType.HUMIDITY);
        }
        return humiditySeries;
    }

    /** @return the series of the quantity the data store */
    public ManagedTimeSeries getBuffer() {
        return getMetric() == MetricType.DEW_POINT ? getDewPointSeries() : getHumiditySeries();
    }

    /** @return the series of the quantity the data store; see getBuffer */
    public ManagedTimeSeries getSeries() {
        return getBuffer();
    }

    /**
     * @param aPart unused
     * @return the stored series of the run, none before a run
     */
    public List<HmsTimeSeries> getSeries(String aPart) {
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getBuffer().getWindowedSeries();
        if (series != null) {
            result.add(series);
        }
        return result;
    }

    /** @return the kinds of series the data store */
    public List<SeriesDescriptor> getDataTypes() {
        List<SeriesDescriptor> result = new ArrayList<>();
        result.add(SeriesDescriptor.of(getMetric() == MetricType.DEW_POINT
                ? SeriesType.DEW_POINT_TEMPERATURE : SeriesType.HUMIDITY));
        return result;
    }

    /** @return the stored value of a step, dew point or humidity as the data store */
    public double getValue(TimeStep step) {
        return getBuffer().getEndValue(step);
    }

    /** @return true once the series hold the values of the present run; see isComputed */
    public boolean hasValues() {
        return isComputed();
    }

    /** @return the series of the stored quantity; see getBuffer */
    public ManagedTimeSeries getResults() {
        return getBuffer();
    }

    /** @param flag true when values of the present run are missing; see setErrorFlag */
    public void setMissingData(boolean flag) {
        setErrorFlag(flag);
    }

    /** @param unitSystem the unit system to report in; see setUnitSystem */
    public void copyUnitSystem(int unitSystem) {
        setUnitSystem(unitSystem);
    }

    /**
     * Takes the settings of the model: whether missing values may be ignored.
     *
     * @param settings the model's settings
     */
    public void applySettings(ModelSettings settings) {
        this.ignoreErrors = settings != null && settings.isIgnoreErrors();
    }

    /** @return true when missing values may be ignored */
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /** @return the record of the data */
    public MetRecord getRecord() {
        return getParent();
    }

    /** @return the unit system of the record */
    public int getUnitSystem() {
        return getParent().getUnitSystem();
    }

    /** @param unitSystem the unit system the series report in */
    public void setUnitSystem(int unitSystem) {
        getBuffer().setOutputUnitSystem(unitSystem);
    }

    /** @return the time step of the record, in minutes */
    public int getInterval() {
        return getParent().getInterval();
    }

    /** Prepares the series for a run: their units follow the record's. */
    public void refreshOutputs() {
        getBuffer().setOutputUnitSystem(getUnitSystem());
    }

    /**
     * Prepares the data for a run; nothing by default.
     *
     * @param run the run
     */
    public void prepare(AbstractComputeRun run) {
        // The values are written step by step.
    }

    /** @param lines the lines of the data's block; none by default */
    public void readSettings(List<ParameterLine> lines) {
        // No settings.
    }

    /**
     * Reads the data's block of a meteorologic model file.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        readSettings(lines);
    }

    /**
     * @param writer the writer
     * @return 0
     */
    public int writeSettings(PrintWriter writer) {
        return 0;
    }

    /**
     * Writes the component's lines of a subbasin block, which the model writes through this
     * method for every measure: its last modified time and then its own lines, see writeSettings.
     *
     * @param writer the writer
     * @return 0
     */
    @Override
    public int writeModifiedInfo2(PrintWriter writer) {
        super.writeModifiedInfo2(writer);
        return writeSettings(writer);
    }

    /**
     * Names the stored series.
     *
     * @param aPart part A of the path
     * @param bPart part B of the path
     * @param fPart part F of the path
     */
    public void setSeries(String aPart, String bPart, String fPart) {
        getBuffer().setPathnameParts(aPart, bPart, getBuffer().getCPart(), fPart);
    }

    /**
     * @param start start of the window
     * @param end end of the window
     * @param interval time step, in minutes
     */
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        getBuffer().setTimeWindow(start, end, interval);
    }

    /** @param interval the time step of the series, in minutes */
    public void setInterval(int interval) {
        getBuffer().setInterval2(interval);
    }

    /** @return the start of the stored series, or the earliest time */
    public ZonedDateTime getStartTime() {
        LocalDateTime start = getBuffer().getStartTime();
        return start == null ? hms.util.DateTimes.minDateTime : start.atZone(ZoneOffset.UTC);
    }

    /** @return the end of the stored series, or the earliest time */
    public ZonedDateTime getEndTime() {
        LocalDateTime end = getBuffer().getEndTime();
        return end == null ? hms.util.DateTimes.minDateTime : end.atZone(ZoneOffset.UTC);
    }

    /** @return true once the series hold the values of the present run */
    public synchronized boolean isComputed() {
        return computed;
    }

    /** @param computed true once the series hold the values of the present run */
    public synchronized void setComputed(boolean computed) {
        this.computed = computed;
    }

    /** @return true when the values of the present run have errors */
    public synchronized boolean hasErrors() {
        return errorFlag;
    }

    /** @param flag true when the values of the present run have errors */
    public synchronized void setErrorFlag(boolean flag) {
        this.errorFlag = flag;
    }

    /** Makes a new accumulator for the basin components; none by default. */
    public void createAccumulator() {
        // No accumulator.
    }

    /** Starts the accumulator anew. */
    public void resetAccumulator() {
        // No accumulator.
    }

    /** @param rate a basin component that joins the accumulation */
    public void onBasinAdded(BasinRate rate) {
        // No accumulator.
    }

    /** @param step the step being accumulated */
    public void onTimeStep(TimeStep step) {
        // No accumulator.
    }

    /** @param rate the value of a basin component for the step */
    public void accumulateBasin(BasinRate rate) {
        // No accumulator.
    }

    /** @param step the step whose accumulation is done */
    public void finishTimeStep(TimeStep step) {
        // No accumulator.
    }
}
