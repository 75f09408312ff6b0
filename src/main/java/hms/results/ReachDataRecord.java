/*
 * Result record for a reach element. getStatistics copies each summary statistic found in the
 * stored entries into an InflowStatistics, setting display precision from the user preferences for
 * flow, volume or depth. getChannelLossSeries builds a channel-loss series from the record's
 * fields and, when present, its stored channel-loss data.
 */
package hms.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.BasinElement;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ElementType;

import java.time.LocalDateTime;

public class ReachDataRecord extends ResultData {

    ReachDataRecord(ElementStore results, BasinElement reach, String elementName) {
        super(results, reach, elementName);
    }

    ReachDataRecord(ElementStore results, String elementName, String elementFullName) {
        super(results, elementName, ElementType.REACH, elementFullName);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.REACH;
    }

    @Override
    public ElementStatistics getStatistics() {
        // A fresh statistics object is built on every call; nothing is cached.
        InflowStatistics stats = new InflowStatistics();
        super.fill(stats);
        // With no entries only the base fields from fill are set, and every inflow value stays as
        // created.
        if (getEntries() == null || getEntries().size() < 1) {
            return stats;
        }
        // Each statistic is optional; a missing one leaves its field at its default.
        StatisticValue value = getStatistic(SummaryStatistic.INFLOW_MAXIMUM);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            stats.inflowMaximum.set(m);
            // Flow digits apply to both maximum and minimum; volumes use volume digits and depths
            // use depth digits.
            stats.inflowMaximum.setPrecision(DataStore.getPreferences().getFlowDigits());
        }
        value = getStatistic(SummaryStatistic.INFLOW_MAXIMUM_TIME);
        if (value != null) {
            stats.inflowMaximumTime = (LocalDateTime) value.getValue();
        }
        value = getStatistic(SummaryStatistic.INFLOW_MINIMUM);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            stats.inflowMinimum.set(m);
            stats.inflowMinimum.setPrecision(DataStore.getPreferences().getFlowDigits());
        }
        value = getStatistic(SummaryStatistic.INFLOW_MINIMUM_TIME);
        if (value != null) {
            stats.inflowMinimumTime = (LocalDateTime) value.getValue();
        }
        value = getStatistic(SummaryStatistic.INFLOW_VOLUME);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            // volumes in unit system 2 are scaled by 1000
            if (getUnitSystem() == 2) {
                // For example, a stored 2500.0 is reported as 2.5.
                m.divide(1000.0);
            }
            stats.inflowVolume.set(m);
            stats.inflowVolume.setPrecision(DataStore.getPreferences().getVolumeDigits());
        }
        value = getStatistic(SummaryStatistic.INFLOW_DEPTH);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            stats.inflowDepth.set(m);
            stats.inflowDepth.setPrecision(DataStore.getPreferences().getDepthDigits());
        }
        value = getStatistic(SummaryStatistic.CHANNELLOSS_VOLUME);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            // Same unit-system-2 scaling as inflow volume; depths are never scaled.
            if (getUnitSystem() == 2) {
                m.divide(1000.0);
            }
            stats.channelLossVolume.set(m);
            stats.channelLossVolume.setPrecision(DataStore.getPreferences().getVolumeDigits());
        }
        value = getStatistic(SummaryStatistic.CHANNELLOSS_DEPTH);
        if (value != null) {
            HecDouble m = (HecDouble) value.getValue();
            stats.channelLossDepth.set(m);
            stats.channelLossDepth.setPrecision(DataStore.getPreferences().getDepthDigits());
        }
        return stats;
    }

    public ChannelLossSeries getChannelLossSeries() {
        ChannelLossBuilder builder = new ChannelLossBuilder();
        // The cast selects the ResultSink overload of fill, a second call separate from the one
        // taking the builder's own type.
        fill(builder);
        fill((ResultSink) builder);
        HmsTimeSeries edited = getSeries(SeriesDescriptor.of(SeriesType.CHANNEL_LOSS));
        // Without a stored channel-loss series the built series has an empty value map.
        if (edited != null) {
            HecDoubleArray vals = new HecDoubleArray();
            edited.getData(vals);
            HecTimeArray times = new HecTimeArray();
            edited.getTimes(times);
            builder.loadValues(times, vals);
        }
        // build passes the builder to ChannelLossSeries, which keeps the builder's value map.
        return builder.build();
    }
}
