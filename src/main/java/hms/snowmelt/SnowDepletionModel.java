/*
 * Turns a SWE time series into a running total of snowpack loss, counting a drop only when the
 * matching temperature is at or below the threshold. Both series are read by the same index, so
 * the temperature series needs at least as many values. A value stamped month 10, day 1 restarts
 * the total.
 */
package hms.snowmelt;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

public class SnowDepletionModel {

    private final TimeSeriesContainer sweSeries;
    private final TimeSeriesContainer temperatureSeries;
    private final double threshold;

    SnowDepletionModel(SnowDepletionModelBuilder builder) {
        this.sweSeries = builder.sweSeries;
        this.temperatureSeries = builder.temperatureSeries;
        this.threshold = builder.threshold;
    }

    public double[] computeDepletion() {
        int valueLength = sweSeries.getNumberValues();
        double cumulativeDepletion = 0;
        double[] cumulativeDepletions = new double[valueLength];

        // Index 0 stays 0. With SWE 10, 8, 9, 5 and temperatures at or below threshold, the rise
        // to 9 counts as 0, giving 0, 2, 2, 6.
        for (int i = 1; i < valueLength; i++) {
            double sweDiff = sweSeries.getValue(i - 1) - sweSeries.getValue(i);
            double temperature = temperatureSeries.getValue(i);
            HecTime time = sweSeries.getHecTime(i);
            // The restart keeps the raw difference without the threshold or sign checks, so it can
            // be negative.
            if (time.month() == 10 && time.day() == 1) {
                cumulativeDepletions[i] = 0;
                cumulativeDepletions[i] += sweDiff;
            } else {
                if (temperature > threshold || sweDiff < 0) {
                    sweDiff = 0;
                }
                if (sweDiff > 0) {
                    cumulativeDepletion = sweDiff + cumulativeDepletions[i - 1];
                    cumulativeDepletions[i] = cumulativeDepletion;
                } else {
                    cumulativeDepletion = cumulativeDepletions[i - 1];
                    cumulativeDepletions[i] = cumulativeDepletion;
                }
            }
        }

        return cumulativeDepletions;
    }


    public static SnowDepletionModelBuilder newBuilder() {
        return new SnowDepletionModelBuilder();
    }
}
