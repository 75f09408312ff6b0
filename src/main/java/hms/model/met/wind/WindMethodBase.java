package hms.model.met.wind;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The wind speed of one met record held in a series: the gage, grid and interpolated wind methods
 * fill it. It carries the component calls to the names these methods implement.
 */
public abstract class WindMethodBase extends WindComponent {

    /** Wind speed of each step. */
    private ManagedTimeSeries series;
    /** True while the component takes the stored values as they are. */
    private boolean loading;

    /**
     * @param record the record
     * @param order order of the component
     */
    protected WindMethodBase(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected WindMethodBase(MetComponent source, MetRecord record) {
        super(source, record);
    }

    /** @return the wind method the component belongs to */
    public abstract WindSpeedMethod getMethod();

    /** @return the wind speed of a step */
    public abstract double valueAt(TimeStep step);

    @Override
    public WindSpeedMethod getSamplingMethod() {
        return getMethod();
    }

    @Override
    public double getValueAt(TimeStep step) {
        return valueAt(step);
    }

    @Override
    public void prepare() {
        configure();
    }

    /** Prepares the series for a run: its units follow the record's. */
    public void configure() {
        getSeries().setOutputUnitSystem(getUnitSystem());
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        applyLines(lines);
    }

    /** @param lines the lines of the component's block; none are read by default */
    public void applyLines(List<ParameterLine> lines) {
        // No settings.
    }

    @Override
    public int writeParameters(PrintWriter writer) {
        return writeModifiedInfo2(writer);
    }

    @Override
    public void setPaths(String basinName, String modelPath, String directory) {
        setPathParts(basinName, modelPath, directory);
    }

    /**
     * @param a part A of the path
     * @param b part B of the path
     * @param f part F of the path
     */
    public void setPathParts(String a, String b, String f) {
        getSeries().setPathnameParts(a, b, getSeries().getCPart(), f);
    }

    @Override
    public void setTimeWindow(java.time.LocalDateTime start, java.time.LocalDateTime end, int interval) {
        getSeries().setTimeWindow(start, end, interval);
    }

    @Override
    public List<HmsTimeSeries> getSeriesList(String dataSource) {
        return getTimeSeries(dataSource);
    }

    /**
     * @param basin unused
     * @return the stored series of the run, none before a run
     */
    public List<HmsTimeSeries> getTimeSeries(String basin) {
        List<HmsTimeSeries> out = new ArrayList<>();
        HmsTimeSeries windowed = getSeries().getWindowedSeries();
        if (windowed != null) {
            out.add(windowed);
        }
        return out;
    }

    @Override
    public List<SeriesDescriptor> getSeriesDescriptors() {
        List<SeriesDescriptor> result = new ArrayList<>();
        result.add(SeriesDescriptor.of(SeriesType.WIND_SPEED));
        return result;
    }

    /** @return the wind speed of each step, in kilometres or miles an hour */
    public ManagedTimeSeries getSeries() {
        return ownSeries();
    }

    /**
     * Makes the component store its values in a series it shares, as an interpolated component
     * shares its series with the part that computes it.
     *
     * @param shared the series; null keeps the component's own
     */
    public synchronized void setSeries(ManagedTimeSeries shared) {
        if (shared != null) {
            this.series = shared;
        }
    }

    /** @return the component's own series; see getSeries */
    public ManagedTimeSeries getSharedSeries() {
        return ownSeries();
    }

    /** @return the component's own series, made on first use */
    private synchronized ManagedTimeSeries ownSeries() {
        if (series == null) {
            series = new ManagedTimeSeries(DssDataType.PER_AVER, 2,
                    new DataUnits("KPH", "MPH", DataUnits.getConversionFactor(190, 290)));
            series.setSeriesType(SeriesType.WIND_SPEED);
        }
        return series;
    }

    @Override
    public ManagedTimeSeries getManagedSeries() {
        return getSeries();
    }

    /** @return the record of the component */
    public MetRecord getRecord() {
        return getParent();
    }

    /** @return the unit system of the record */
    public int getUnitSystem() {
        return getParent().getUnitSystem();
    }

    /** @param loading true while the component takes the stored values as they are */
    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** @return true while the component takes the stored values as they are */
    public synchronized boolean isPassThrough() {
        return loading;
    }
}
