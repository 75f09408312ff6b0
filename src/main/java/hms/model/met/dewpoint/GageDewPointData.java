package hms.model.met.dewpoint;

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
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.met.interp.InterpolationTarget;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * The dew point or relative humidity of one met record read from a gage, or interpolated from
 * several gages. The quantity not stored follows from the stored one and the record's air
 * temperature.
 */
public class GageDewPointData extends DewPointData implements InterpolationTarget {

    /** The method the data belong to. */
    private final DewPointMethod methodType;
    /** The quantity the gage measures. */
    private final MetricType metric;
    /** The gage; empty for interpolated data. */
    private String gageName = "";
    /** Values written by an interpolation, index 0 at the run's start; null for gage data. */
    private float[] interpolated;

    /**
     * @param record the record
     * @param order order of the component
     * @param methodType the method the data belong to
     * @param metric the quantity the gage measures, dew point or relative humidity
     */
    public GageDewPointData(MetRecord record, int order, DewPointMethod methodType, MetricType metric) {
        super(record, order);
        this.methodType = methodType;
        this.metric = metric;
    }

    /**
     * @param source the data to copy
     * @param record the record of the copy
     */
    public GageDewPointData(GageDewPointData source, MetRecord record) {
        super((MetComponent) source, record);
        this.methodType = source.methodType;
        this.metric = source.metric;
        this.gageName = source.gageName;
    }

    @Override
    public DewPointMethod getMethodType() {
        return methodType;
    }

    @Override
    public MetricType getMetric() {
        return metric;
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

    /** @return the kind of gage the data read */
    GageType getGageType() {
        return metric == MetricType.DEW_POINT ? GageType.TEMPERATURE_GAGE : GageType.HUMIDITY;
    }

    /**
     * @return the stored value of a step: interpolated when an interpolation wrote the data,
     *         else from the gage's series
     */
    private synchronized double storedValue(TimeStep step) {
        if (interpolated != null) {
            int row = step.getIndex();
            return row >= 0 && row < interpolated.length ? interpolated[row] : Double.NaN;
        }
        return getBuffer().getEndValue(step);
    }

    @Override
    public double valueAt(TimeStep step) {
        double value = storedValue(step);
        if (metric == MetricType.DEW_POINT) {
            return value;
        }
        return Psychrometrics.dewPointFromHumidity(value, getRecord().getTemperatureModel().getTemperature(step));
    }

    @Override
    public double computeIndex(TimeStep step) {
        double value = storedValue(step);
        if (metric == MetricType.RELATIVE_HUMIDITY) {
            return value;
        }
        return Psychrometrics.humidityFromDewPoint(value, getRecord().getTemperatureModel().getTemperature(step));
    }

    @Override
    public double getMinValue() {
        return metric == MetricType.DEW_POINT ? -100.0 : 0.0;
    }

    @Override
    public double getMaxValue() {
        return metric == MetricType.DEW_POINT ? 60.0 : 100.0;
    }

    /**
     * Reads the gage's values for a run, from one interval after its start through its end.
     *
     * @param run the run
     */
    public void loadGage(AbstractComputeRun run) {
        SeriesSource source = DataStore.getInstance().findSource(gageName, getGageType());
        int interval = run.getInterval();
        LocalDateTime start = run.getStartTime().plusMinutes(interval);
        doubleArrayContainer holder = new doubleArrayContainer();
        source.readValues(start, run.getEndTime(), interval, 2, 1, holder);
        int errorCode = StringUtil.findErrorCode(holder.array);
        if (errorCode != 0) {
            Object[] args = {gageName, getName3(), Integer.toString(errorCode)};
            postMessage(24650, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        synchronized (this) {
            interpolated = null;
        }
        getBuffer().setValues(holder.array);
        getBuffer().flush();
        setComputed(true);
    }

    /**
     * @param count the number of values the interpolation writes
     */
    public synchronized void setExpectedCount(int count) {
        interpolated = new float[count];
        Arrays.fill(interpolated, Float.NaN);
    }

    /**
     * @param row index of the value, 0 for the run's start time
     * @param value the interpolated value
     */
    public synchronized void setValue(int row, float value) {
        if (interpolated != null && row >= 0 && row < interpolated.length) {
            interpolated[row] = value;
        }
    }

    /**
     * A gage must be chosen and found unless the data are interpolated.
     */
    @Override
    public int getItemCount() {
        if (methodType == DewPointMethod.INTERPOLATED_DEW_POINT || methodType == DewPointMethod.INTERPOLATED_HUMIDITY) {
            return 0;
        }
        Object[] args = {getName3()};
        if (gageName.isEmpty()) {
            postMessage(24651, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        if (DataStore.getInstance().findSource(gageName, getGageType()) == null) {
            postMessage(24652, new Object[] {gageName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    @Override
    public void collectItems2(DataChangeSet changes) {
        super.collectItems2(changes);
        if (!gageName.isEmpty()) {
            changes.add(new DataChange(changes, gageName, getGageType()));
        }
    }

    @Override
    public void readSettings(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("GageName")) {
                gageName = line.value;
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndDewPoint")) {
                break;
            }
        }
    }

    @Override
    public int writeSettings(PrintWriter writer) {
        if (!gageName.isEmpty()) {
            writer.println("     Gage Name: " + gageName);
        }
        return 0;
    }
}
