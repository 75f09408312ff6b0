package hms.model.met.dewpoint;

import hms.model.met.MeteorologicModel;
import hms.model.met.MetricType;

/**
 * The relative humidity of each record read from a humidity gage; the dew point follows from it
 * and the air temperature.
 */
public class GageHumidityMethod extends GageDewPointMethod {

    /**
     * @param model the owning model
     */
    GageHumidityMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    GageHumidityMethod(GageHumidityMethod source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.GAGE_HUMIDITY;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.RELATIVE_HUMIDITY;
    }
}
