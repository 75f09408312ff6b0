package hms.model.met.temperature;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.project.TimeWindow;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The air temperature of one met record: a series of the temperature of each step and series of
 * the minimum, maximum and average of each day, filled by the record's temperature method. The
 * lapse-rate method carries a gage's temperature to the elevation of an element.
 */
public abstract class MetDataSource extends MetComponent {

    /** Temperature of each step. */
    private ManagedTimeSeries temperatureSeries;
    /** Minimum temperature of each day. */
    private ManagedTimeSeries dailyMinSeries;
    /** Maximum temperature of each day. */
    private ManagedTimeSeries dailyMaxSeries;
    /** Average temperature of each day. */
    private ManagedTimeSeries dailyMeanSeries;
    /** How gage temperatures are carried to other elevations. */
    private LapseRateMethodBase lapseRateMethod;
    /** True once the series hold the values of the present run. */
    private boolean computed;

    /**
     * @param record the record
     * @param order order of the component
     */
    protected MetDataSource(MetRecord record, int order) {
        super(record, order);
        lapseRateMethod = new NoLapseRateMethod(this);
    }

    /**
     * Copies the lapse-rate method; the series start empty.
     *
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected MetDataSource(MetDataSource source, MetRecord record) {
        super(source, record);
        lapseRateMethod = source.lapseRateMethod.copyFor(this);
    }

    /** @return the kind of temperature method of this component */
    public abstract TemperatureMethod getTemperatureType();

    /** @return the temperature over a step */
    public abstract double getTemperature(TimeStep step);

    /** @return the minimum temperature of the day of a step */
    public abstract double getMinTemperature(TimeStep step);

    /** @return the maximum temperature of the day of a step */
    public abstract double getMaxTemperature(TimeStep step);

    /** @return the average temperature of the day of a step */
    public abstract double getDailyValue(TimeStep step);

    /**
     * @param day a day
     * @return the average temperature of the day
     */
    public double getDailyValue(LocalDate day) {
        return getDailyMeanSeries().getValueOnDate(day);
    }

    /** @return the elevation of the component's gage, or NaN when it has none */
    abstract double getMinLimit();

    /** @return the largest lapse rate the component accepts */
    public abstract double getMaxLimit();

    /**
     * @return a new temperature series in degrees Celsius and Fahrenheit
     */
    private static ManagedTimeSeries newSeries(DssDataType type, SeriesType kind) {
        ManagedTimeSeries series = new ManagedTimeSeries(type, 2, new DataUnits("DEG C", "DEG F", true));
        series.setSeriesType(kind);
        return series;
    }

    /** @return the temperature of each step */
    public synchronized ManagedTimeSeries getTemperatureSeries() {
        if (temperatureSeries == null) {
            temperatureSeries = newSeries(DssDataType.PER_AVER, SeriesType.AIR_TEMPERATURE);
        }
        return temperatureSeries;
    }

    /** @return the minimum temperature of each day */
    public synchronized ManagedTimeSeries getDailyMinSeries() {
        if (dailyMinSeries == null) {
            dailyMinSeries = newSeries(DssDataType.INST_VAL, SeriesType.DAILY_MINIMUM_TEMPERATURE);
        }
        return dailyMinSeries;
    }

    /** @return the maximum temperature of each day */
    public synchronized ManagedTimeSeries getDailyMaxSeries() {
        if (dailyMaxSeries == null) {
            dailyMaxSeries = newSeries(DssDataType.INST_VAL, SeriesType.DAILY_MAXIMUM_TEMPERATURE);
        }
        return dailyMaxSeries;
    }

    /** @return the average temperature of each day */
    public synchronized ManagedTimeSeries getDailyMeanSeries() {
        if (dailyMeanSeries == null) {
            dailyMeanSeries = newSeries(DssDataType.PER_AVER, SeriesType.DAILY_AVERAGE_TEMPERATURE);
        }
        return dailyMeanSeries;
    }

    /**
     * Sizes every series for a time window.
     *
     * @param window the window; null leaves the series as they are
     */
    public void setTimeWindow(TimeWindow window) {
        if (window == null) {
            return;
        }
        LocalDateTime start = window.getStart();
        LocalDateTime end = window.getEnd();
        int interval = window.getInterval();
        getTemperatureSeries().setTimeWindow(start, end, interval);
        getDailyMinSeries().setTimeWindow(start, end, interval);
        getDailyMaxSeries().setTimeWindow(start, end, interval);
        getDailyMeanSeries().setTimeWindow(start, end, interval);
    }

    /** @param window the window of the run; see setTimeWindow */
    public void setSourceData(TimeWindow window) {
        setTimeWindow(window);
    }

    /**
     * Moves the end of every series, keeping its start and interval.
     *
     * @param end the new end
     */
    public void setEnd(LocalDateTime end) {
        ManagedTimeSeries series = getTemperatureSeries();
        if (series.getStartTime() != null && end != null) {
            setTimeWindow(new TimeWindow(series.getStartTime(), end, series.getInterval()));
        }
    }

    /** @return the record of this component */
    public MetRecord getRecord() {
        return getParent();
    }

    /** @return the record of this component; see getRecord */
    public MetRecord getOwner() {
        return getParent();
    }

    /** @return the name of the component, as messages show it */
    public String getComponentName() {
        return getName3();
    }

    /** @return the unit system the record writes its results in */
    public int getOutputUnitSystem() {
        return getParent().getUnitSystem();
    }

    /** @return how gage temperatures are carried to other elevations */
    public LapseRateMethodBase getLapseRateMethod() {
        return lapseRateMethod;
    }

    /**
     * Changes the lapse-rate method; the same type keeps the present one.
     *
     * @param type the type
     */
    public void setLapseRateMethod(LapseRateType type) {
        if (lapseRateMethod.getType().equals(type)) {
            return;
        }
        lapseRateMethod.fireChanged();
        lapseRateMethod = LapseRateMethodBase.create(type, this);
        touch();
    }

    /**
     * Carries a temperature measured at the gage to the elevation of an element.
     *
     * @param step the step
     * @param temperature the gage's temperature
     * @param elevation elevation of the element
     * @param gageElevation elevation of the gage; NaN leaves the temperature as it is
     * @return the temperature at the element
     */
    public double applyAdjustment(TimeStep step, double temperature, double elevation, double gageElevation) {
        if (Double.isNaN(gageElevation) || Double.isNaN(elevation)) {
            return temperature;
        }
        return lapseRateMethod.adjust(temperature, elevation - gageElevation);
    }

    /**
     * @return the number of errors in the component's settings
     */
    public int validate() {
        return lapseRateMethod.getOrder();
    }

    /**
     * Prepares the series for a run: their output units follow the record's.
     */
    public void updateTemperatures() {
        int units = getOutputUnitSystem();
        getTemperatureSeries().setOutputUnitSystem(units);
        getDailyMinSeries().setOutputUnitSystem(units);
        getDailyMaxSeries().setOutputUnitSystem(units);
        getDailyMeanSeries().setOutputUnitSystem(units);
    }

    /**
     * Reads the lapse-rate lines of the component's block and marks its end line done.
     *
     * @param lines the lines of the block
     */
    public void readParametersEx(List<ParameterLine> lines) {
        setParsing(false);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("LapseRateMethod")) {
                setLapseRateMethod(LapseRateType.fromName(line.value));
                line.done = true;
                lapseRateMethod.apply(lines);
            } else if (line.key.equalsIgnoreCase("EndAirTemperature")) {
                line.done = true;
                break;
            }
        }
        setParsing(true);
    }

    /**
     * Reads the component's block; see readParametersEx.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        readParametersEx(lines);
    }

    /**
     * Writes the lapse-rate lines of the component's block.
     *
     * @param writer the writer
     * @return 0
     */
    public int writeParameters(PrintWriter writer) {
        lapseRateMethod.write(writer);
        return 0;
    }

    /**
     * Writes the component's lines of a subbasin block, which the model writes through this
     * method for every measure: its last modified time and then its own lines, see writeParameters.
     *
     * @param writer the writer
     * @return 0
     */
    @Override
    public int writeModifiedInfo2(PrintWriter writer) {
        super.writeModifiedInfo2(writer);
        return writeParameters(writer);
    }

    /**
     * Registers the data the component reads; nothing by default.
     *
     * @param event the change set
     */
    public void registerDataSource(DataChangeSet event) {
        // The base reads no data.
    }

    /**
     * Reading a file is no change: when the lines have been read, the component is marked
     * unmodified.
     *
     * @param done false while lines are read, true when they have been
     */
    public void setParsing(boolean done) {
        if (done) {
            setModified(false);
        }
    }

    /** @return the name of the component's gage; none by default */
    public String getGageName() {
        return "";
    }

    /** @param name the name of the component's gage; ignored by default */
    public void setGageName(String name) {
        // The base reads no gage.
    }

    /** @param minutes the time step of the series */
    public void setInterval(int minutes) {
        getTemperatureSeries().setInterval2(minutes);
    }

    /** Drops the values computed for the last run. */
    public synchronized void clearCache() {
        computed = false;
        for (ManagedTimeSeries series : new ManagedTimeSeries[] {temperatureSeries, dailyMinSeries,
                dailyMaxSeries, dailyMeanSeries}) {
            if (series != null) {
                series.clearValues();
            }
        }
    }

    /** The data the component reads changed: its values are computed again. */
    public void refresh() {
        clearCache();
        touch();
    }

    /** @return true once the series hold the values of the present run */
    public synchronized boolean isCached() {
        return computed;
    }

    /** @return true once the series hold the values of the present run; see isCached */
    public boolean hasData() {
        return isCached();
    }

    /** @return true when the component reads a gage and holds its values */
    public boolean hasGageData() {
        return !getGageName().isEmpty() && isCached();
    }

    /** @param computed true once the series hold the values of the present run */
    public synchronized void setComputed(boolean computed) {
        this.computed = computed;
    }

    /** @param filled true once the series hold the values of the present run; see setComputed */
    public void setFilled(boolean filled) {
        setComputed(filled);
    }
}
