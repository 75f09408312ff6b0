/*
 * Collects the inputs for SnowDepletionModel, whose constructor reads these package-visible fields
 * directly; the threshold stays 0.0 when never set.
 */
package hms.snowmelt;

import hec.io.TimeSeriesContainer;

import java.util.Objects;

public class SnowDepletionModelBuilder {

    TimeSeriesContainer sweSeries;
    TimeSeriesContainer temperatureSeries;
    double threshold;


    public SnowDepletionModelBuilder setSweSeries(final TimeSeriesContainer sweSeries) {
        this.sweSeries = sweSeries;
        return this;
    }

    public SnowDepletionModelBuilder setTemperatureSeries(final TimeSeriesContainer temperatureSeries) {
        this.temperatureSeries = temperatureSeries;
        return this;
    }

    public SnowDepletionModelBuilder setThreshold(final double threshold) {
        this.threshold = threshold;
        return this;
    }


    public SnowDepletionModel build() {
        Objects.requireNonNull(sweSeries, "SWE array required");
        // Only presence is checked; series lengths are not compared, unlike the array check in
        // SnowMeltModelBuilder.
        Objects.requireNonNull(temperatureSeries, "Precipitation array required");
        return new SnowDepletionModel(this);
    }
}
