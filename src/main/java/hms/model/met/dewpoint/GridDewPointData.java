package hms.model.met.dewpoint;

import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;

/**
 * The dew point of one met record under the gridded dew point method: the method writes the dew
 * point sampled from the grids into the series.
 */
public class GridDewPointData extends DewPointData {

    /**
     * @param record the record
     * @param order order of the component
     */
    public GridDewPointData(MetRecord record, int order) {
        super(record, order);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    public GridDewPointData(MetComponent source, MetRecord record) {
        super(source, record);
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.GRID_DEW_POINT;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.DEW_POINT;
    }

    @Override
    public double valueAt(TimeStep step) {
        return getDewPointSeries().getEndValue(step);
    }

    /**
     * The relative humidity follows from the dew point and the record's air temperature.
     */
    @Override
    public double computeIndex(TimeStep step) {
        double temperature = getRecord().getTemperatureModel().getTemperature(step);
        return Psychrometrics.humidityFromDewPoint(valueAt(step), temperature);
    }

    @Override
    public double getMinValue() {
        return -100.0;
    }

    @Override
    public double getMaxValue() {
        return 60.0;
    }
}
