package hms.model.met.temperature;

import hms.model.TimeStep;
import hms.model.met.MetRecord;

/**
 * The temperature of one record under the MetSim method: the method writes the disaggregated
 * temperature of each step and the minimum, maximum and average of each day into the series.
 */
public class MetSimTemperatureMethod extends MetDataSource {

    /**
     * @param owner the record
     * @param order order of the component
     */
    public MetSimTemperatureMethod(MetRecord owner, int order) {
        super(owner, order);
    }

    /**
     * @param source the component to copy
     * @param owner the record of the copy
     */
    public MetSimTemperatureMethod(MetSimTemperatureMethod source, MetRecord owner) {
        super(source, owner);
    }

    @Override
    public TemperatureMethod getTemperatureType() {
        return TemperatureMethod.METSIM_TEMPERATURE;
    }

    @Override
    public double getTemperature(TimeStep step) {
        return getTemperatureSeries().getEndValue(step);
    }

    @Override
    public double getMinTemperature(TimeStep step) {
        return getDailyMinSeries().getDailyValue(step);
    }

    @Override
    public double getMaxTemperature(TimeStep step) {
        return getDailyMaxSeries().getDailyValue(step);
    }

    @Override
    public double getDailyValue(TimeStep step) {
        return getDailyMeanSeries().getDailyValue(step);
    }

    /**
     * The grids give the temperature where the record lies; there is no gage.
     */
    @Override
    double getMinLimit() {
        return Double.NaN;
    }

    @Override
    public double getMaxLimit() {
        return Double.NaN;
    }
}
