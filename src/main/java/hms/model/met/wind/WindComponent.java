package hms.model.met.wind;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The wind speed of one met record, as the record's wind method makes it. A component answers the
 * wind speed of a step and keeps the series the record reports.
 */
public abstract class WindComponent extends MetComponent {

    /** Basin components that take their wind speed from this record. */
    private int usedCount;
    /** When the stored series was last written. */
    private java.time.ZonedDateTime dssModifiedTime = hms.util.DateTimes.minDateTime;

    /**
     * @param record the record
     * @param order order of the component
     */
    protected WindComponent(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected WindComponent(MetComponent source, MetRecord record) {
        super(source, record);
    }

    /** @return the wind method the component belongs to */
    public abstract WindSpeedMethod getSamplingMethod();

    /** Prepares the component for a run. */
    public abstract void prepare();

    /** @return the wind speed used where none is known */
    public abstract double getDefaultValue();

    /** @return the wind speed of a step */
    public abstract double getValueAt(TimeStep step);

    /** @param lines the lines of the component's block */
    public abstract void readParameters(List<ParameterLine> lines);

    /**
     * @param writer the writer
     * @return 0
     */
    public abstract int writeParameters(PrintWriter writer);

    /**
     * Names the stored series.
     *
     * @param basinName part A of the path
     * @param modelPath part B of the path
     * @param directory part F of the path
     */
    public abstract void setPaths(String basinName, String modelPath, String directory);

    /**
     * @param start start of the window
     * @param end end of the window
     * @param interval time step, in minutes
     */
    public abstract void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval);

    /**
     * @param dataSource unused by the components that store one series
     * @return the stored series of the run
     */
    public abstract List<HmsTimeSeries> getSeriesList(String dataSource);

    /** @return the kinds of series the component stores */
    public abstract List<SeriesDescriptor> getSeriesDescriptors();

    /** @return the series of the component, or null when it stores none */
    public abstract ManagedTimeSeries getManagedSeries();

    /** @param interval the time step of the series, in minutes */
    public void setInterval(int interval) {
        ManagedTimeSeries series = getManagedSeries();
        if (series != null) {
            series.setInterval2(interval);
        }
    }

    /**
     * Reads the component's block; see readParameters.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        readParameters(lines);
    }

    /** Called before a compute starts; nothing by default. */
    public void beforeCompute() {
        usedCount = 0;
    }

    /** Called after a compute ends; nothing by default. */
    public void afterCompute() {
        // Nothing to finish.
    }

    /** @param rate a basin component that takes its wind speed from this record */
    public void addBasinRate(BasinRate rate) {
        usedCount++;
    }

    /** @param rate a basin component that no longer takes its wind speed from this record */
    public void removeBasinRate(BasinRate rate) {
        usedCount = Math.max(0, usedCount - 1);
    }

    /** @param step the step about to be computed; nothing by default */
    public void computeStep(TimeStep step) {
        // Nothing to prepare.
    }

    /** @param step the step just computed; nothing by default */
    public void finishStep(TimeStep step) {
        // Nothing to finish.
    }

    /** @return when the stored series was last written; the earliest time before any write */
    public java.time.ZonedDateTime getDssModifiedTime() {
        return dssModifiedTime;
    }

    /** Records that the stored series was written now. */
    protected void markStored() {
        dssModifiedTime = java.time.ZonedDateTime.now();
    }

    /** @return when the component's settings last changed */
    public java.time.ZonedDateTime getTextModifiedTime() {
        return getLastModifiedTime2();
    }

    /** @return the number of basin components that take their wind speed from this record */
    public int getUsedCount() {
        return usedCount;
    }
}
