package hms.model.met.dewpoint;

import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetricType;
import hms.model.met.interp.GridInterpolator;

/**
 * The relative humidity of each record interpolated from humidity gages; the dew point follows
 * from it and the air temperature.
 */
public class InterpolatedHumidityMethod extends InterpolatedDewPointMethod {

    /**
     * @param model the owning model
     */
    InterpolatedHumidityMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the interpolator to copy
     * @param method the method to copy
     * @param model the owning model of the copy
     */
    InterpolatedHumidityMethod(GridInterpolator source, AbstractDewPointMethod method, MeteorologicModel model) {
        super(source, method, model);
    }

    @Override
    public GageType getUnitsType() {
        return GageType.HUMIDITY;
    }

    @Override
    public SeriesType getVariable() {
        return SeriesType.HUMIDITY;
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.INTERPOLATED_HUMIDITY;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.RELATIVE_HUMIDITY;
    }
}
