package hms.model.met.pressure;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The atmospheric pressure of one met record: a series of the pressure of each step, in
 * kilopascals or inches of mercury.
 */
public abstract class PressureSourceBase extends MetComponent {

    /** Pressure of each step. */
    private ManagedTimeSeries series;
    /** True once the series holds the values of the present run. */
    private boolean cached;
    /** Name messages show for the component; null for the record's name. */
    private String displayName;

    /**
     * @param record the record
     * @param order order of the component
     */
    protected PressureSourceBase(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected PressureSourceBase(PressureSourceBase source, MetRecord record) {
        super(source, record);
    }

    /** @return the method the component belongs to */
    public abstract PressureMethod getType();

    /** @return the pressure of a step */
    public abstract double getValue(TimeStep step);

    /** @return the base pressure of the component's gage, NaN when it has none */
    abstract double getSeriesValue();

    /** @return the pressure of each step, stamped at the step's end as the gage read gives it */
    public synchronized ManagedTimeSeries getManagedSeries() {
        if (series == null) {
            series = new ManagedTimeSeries(DssDataType.PER_AVER, 2,
                    new DataUnits("KPA", "IN HG", DataUnits.getConversionFactor(180, 280)));
            series.setSeriesType(SeriesType.AIR_PRESSURE);
        }
        return series;
    }

    /** @return the record of the component */
    public MetRecord getRecord() {
        return getParent();
    }

    /** @return the name of the component; see getName3 */
    public String getName() {
        return getName3();
    }

    /** @return the name messages show for the component */
    public String getDisplayName() {
        return displayName == null ? getName3() : displayName;
    }

    /** @param name the name messages show for the component */
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /** @param name the name of the record the component is copied for; see setName */
    public void setSourceName(String name) {
        setName(name);
    }

    /** @return the name of the pressure gage; see getName */
    public String getPressureName() {
        return getName();
    }

    /** @param name the name of the pressure gage; see setName */
    public void setPressureName(String name) {
        setName(name);
    }

    /** @return the kind of gage the component reads */
    public GageType getDataType() {
        return GageType.AIR_PRESSURE;
    }

    /** @return the number of errors in the component's settings; none by default */
    public int validate() {
        return 0;
    }

    /**
     * Renames the component's references to a gage.
     *
     * @return the number of references renamed; none by default
     */
    public int applyChange(String oldName, String newName, GageType type) {
        return 0;
    }

    /**
     * Reads the component's block; reading is done, so nothing is marked modified.
     *
     * @param lines the lines of the block
     */
    public void loadRecords(List<ParameterLine> lines) {
        setTemporary(true);
    }

    /**
     * Reads the component's block; see loadRecords.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        loadRecords(lines);
    }

    /**
     * Writes the start of the component's block.
     *
     * @param writer the writer
     * @return 0
     */
    public int writeRecords(PrintWriter writer) {
        writer.println("     Begin Atmospheric Pressure: " + getType().toString());
        return 0;
    }

    /**
     * Writes the component's lines of a subbasin block, which the model writes through this
     * method for every measure: its last modified time and then its own lines, see writeRecords.
     *
     * @param writer the writer
     * @return 0
     */
    @Override
    public int writeModifiedInfo2(PrintWriter writer) {
        super.writeModifiedInfo2(writer);
        return writeRecords(writer);
    }

    /**
     * @param done false while lines are read; when they have been, the component is marked
     *            unmodified, since reading a file is no change
     */
    public void setTemporary(boolean done) {
        if (done) {
            setModified(false);
        }
    }

    /**
     * Names the stored series.
     *
     * @param aPart part A of the path
     * @param bPart part B of the path
     * @param fPart part F of the path
     */
    public void setSeries(String aPart, String bPart, String fPart) {
        getManagedSeries().setPathnameParts(aPart, bPart, getManagedSeries().getCPart(), fPart);
    }

    /**
     * @param start start of the window
     * @param end end of the window
     * @param interval time step, in minutes
     */
    public void fillWindow(LocalDateTime start, LocalDateTime end, int interval) {
        getManagedSeries().setTimeWindow(start, end, interval);
    }

    /**
     * @param context unused
     * @return the stored series of the run, none before a run
     */
    public List<HmsTimeSeries> getTimeSeries(String context) {
        List<HmsTimeSeries> items = new ArrayList<>();
        HmsTimeSeries windowed = getManagedSeries().getWindowedSeries();
        if (windowed != null) {
            items.add(windowed);
        }
        return items;
    }

    /** @return the kinds of series the component stores */
    public List<SeriesDescriptor> getDataTypes() {
        List<SeriesDescriptor> items = new ArrayList<>();
        items.add(SeriesDescriptor.of(SeriesType.AIR_PRESSURE));
        return items;
    }

    /** @return true when the stored values of the run are read instead of computed */
    public synchronized boolean usesSeriesValue() {
        return cached;
    }

    /** @param cached true once the series holds the values of the present run */
    public synchronized void setCached(boolean cached) {
        this.cached = cached;
    }

    /** @param dirty true once the series holds the values of the present run; see setCached */
    public void setDirty(boolean dirty) {
        setCached(dirty);
    }

    /** Drops the values of the last run. */
    public synchronized void invalidateCache() {
        cached = false;
        if (series != null) {
            series.clearValues();
        }
    }

    /** The data the component reads changed: its values are read again. */
    public void refresh() {
        invalidateCache();
        touch();
    }
}
