/*
 * A basin series that keeps a reference to its builder's time-keyed channel-loss values.
 */
package hms.results;

import java.util.Map;

public class ChannelLossSeries extends BasinSeries {

    private final Map<Long, Double> values2;

    public ChannelLossSeries(ChannelLossBuilder builder) {
        super(builder);
        this.values2 = builder.values;
    }

}
