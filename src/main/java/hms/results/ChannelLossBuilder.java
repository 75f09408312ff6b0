/*
 * Holds a channel-loss series as values keyed by epoch milliseconds and turns it into a
 * ChannelLossSeries; both conversion overrides build the same kind of series.
 */
package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

public class ChannelLossBuilder extends SeriesBuilderBase {

    final Map<Long, Double> values = new HashMap<>();

    public TimeSeriesBuilder loadValues(HecTimeArray times, HecDoubleArray values) {
        // Each load replaces earlier values; a repeated time keeps its last value.
        this.values.clear();
        int count = times.numberElements();
        for (int i = 0; i < count; ++i) {
            this.values.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public ChannelLossSeries build() {
        return new ChannelLossSeries(this);
    }

    @Override
    public BasinSeries toBasinSeries() {
        return build();
    }

    @Override
    public TimeSeriesData toTimeSeriesData() {
        return build();
    }

}
