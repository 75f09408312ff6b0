package hms.model.met.wind;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The wind speed of one met record read from a wind speed gage. The interpolated wind method
 * uses a subclass that reads the values interpolated for the record instead.
 */
public class DataWindMethod extends WindMethodBase implements InterpolatedWindDelegate {

    /** Wind speed taken where a step has no value, in the units of the series. */
    static final double DEFAULT_WIND = 10.0;

    /** The gage; empty when none is chosen. */
    private String gageName = "";

    /**
     * @param record the record
     * @param order order of the component
     */
    public DataWindMethod(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    public DataWindMethod(DataWindMethod source, MetRecord record) {
        super(source, record);
        this.gageName = source.gageName;
    }

    @Override
    public WindSpeedMethod getMethod() {
        return WindSpeedMethod.GAGE_WIND;
    }

    /** @return the gage, empty when none is chosen */
    public String getGageName() {
        return gageName;
    }

    /** @param name the gage */
    public void setGageName(String name) {
        this.gageName = name == null ? "" : name;
        touch();
    }

    @Override
    public double getDefaultValue() {
        return DEFAULT_WIND;
    }

    @Override
    public double valueAt(TimeStep step) {
        return getSeries().getEndValue(step);
    }

    /**
     * @param basin the name of the record
     * @return where the record's values are read from: its gage
     */
    SeriesSource createSeries(String basin) {
        return DataStore.getInstance().findSource(gageName, GageType.WINDSPEED);
    }

    /**
     * Reads the record's values for a run, from one interval after its start through its end.
     *
     * @param run the run
     */
    public void applyRun(AbstractComputeRun run) {
        SeriesSource source = createSeries(getRecord().getName());
        if (source == null) {
            postMessage(24401, new Object[] {gageName, getName3()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        int interval = run.getInterval();
        LocalDateTime start = run.getStartTime().plusMinutes(interval);
        doubleArrayContainer holder = new doubleArrayContainer();
        // The series holds SI speeds in km/h, whatever units the gage was given in.
        source.readValues(start, run.getEndTime(), interval, "KPH", 1, holder);
        int errorCode = StringUtil.findErrorCode(holder.array);
        if (errorCode != 0) {
            Object[] args = {gageName, getName3(), Integer.toString(errorCode)};
            postMessage(24402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        getSeries().setValues(holder.array);
        getSeries().flush();
        markStored();
        setLoading(true);
    }

    @Override
    public void interpolate(AbstractComputeRun run) {
        applyRun(run);
    }

    @Override
    public void applyLines(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("WindSpeedGageName")) {
                gageName = line.value;
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndWindSpeed")) {
                break;
            }
        }
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        if (!gageName.isEmpty()) {
            out.println("     Wind Speed Gage Name: " + gageName);
        }
        return 0;
    }

    @Override
    public void collectItems2(DataChangeSet changes) {
        super.collectItems2(changes);
        if (!gageName.isEmpty()) {
            changes.add(new DataChange(changes, gageName, GageType.WINDSPEED));
        }
    }

    /**
     * A gage must be chosen, except for interpolated values.
     */
    @Override
    public int getItemCount() {
        if (getClass() != DataWindMethod.class || !gageName.isEmpty()) {
            return 0;
        }
        postMessage(24403, new Object[] {getName3()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return 1;
    }
}
