package hms.model.met.dewpoint;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

/**
 * No dew point data: the dew point is taken as the day's minimum air temperature, as FAO-56
 * allows where humidity is not measured, and the relative humidity follows from it and the air
 * temperature. The records hold no dew point component.
 */
public class NoDewPointMethod extends AbstractDewPointMethod {

    /**
     * @param model the owning model
     */
    NoDewPointMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    NoDewPointMethod(NoDewPointMethod source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.NO_DEW_POINT;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.DAILY_MIN_TEMPERATURE;
    }

    @Override
    public boolean getParent() {
        return false;
    }

    @Override
    public DewPointData createDewPointData(MetRecord m) {
        return null;
    }

    @Override
    public DewPointData copyDewPointData(DewPointData src, MetRecord m) {
        return null;
    }

    /**
     * No record holds a component, so none has a data time that could be newer than a run.
     */
    @Override
    public ZonedDateTime computeTime(List<?> records) {
        return DateTimes.minDateTime;
    }

    /**
     * No record holds data to count.
     */
    @Override
    public int countErrors(List<? extends MetRecord> records) {
        return 0;
    }

    @Override
    public void refreshIntervals(List<? extends MetRecord> records) {
        // No record holds data.
    }

    @Override
    public void applyToStations(List<? extends MetRecord> records, String dssFilename, Set<Measure> capability) {
        // Nothing to fill.
    }

    @Override
    public double getCombinedHumidity(SpatialElement element, TimeStep t) {
        return getModel().temperatureMinAt(element, t);
    }

    @Override
    public double[] combineHumidities(SpatialElement[] element, TimeStep t) {
        double[] result = new double[element.length];
        for (int i = 0; i < element.length; i++) {
            result[i] = getCombinedHumidity(element[i], t);
        }
        return result;
    }

    @Override
    public double computeHumidity(SpatialElement element, TimeStep t) {
        return Psychrometrics.humidityFromDewPoint(getCombinedHumidity(element, t),
                getModel().temperatureAt(element, t));
    }

    @Override
    public double[] computeHumidityArray(SpatialElement[] element, TimeStep t) {
        double[] result = new double[element.length];
        for (int i = 0; i < element.length; i++) {
            result[i] = computeHumidity(element[i], t);
        }
        return result;
    }

    @Override
    public void readConfig(List<ParameterLine> config) {
        readCommon(config);
        for (ParameterLine line : config) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int writeConfig(PrintWriter w) {
        super.writeConfig(w);
        w.println("End:");
        return 0;
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // No data.
    }
}
