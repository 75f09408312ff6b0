/*
 * Collects the flow that channel loss removes from one reach during a compute and turns it into
 * summary statistics. addLoss feeds each step's lost flow into a FlowStatistics while the results
 * are active, and onActiveChange clears it when they go inactive. getResults appends channel-loss
 * entries to the list the base class returns. Those entries are the minimum and maximum with their
 * times, the volume, a depth over the element's area when one is defined, and the average. Units
 * are SI or English, chosen by the statistics' code.
 */
package hms.model.data.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.ReachElement;
import hms.model.basin.BasinElement;

import java.time.LocalDateTime;
import java.util.List;

public class ChannelLossResults extends BasinResults {
    /**
     * Built in the constructor with the same start time and interval as the base results, so step
     * indices convert to the same clock times.
     */
    private FlowStatistics flowStatistics;

    public ChannelLossResults(ReachElement reach, LocalDateTime startTime, int intervalMinutes) {
        super(reach, startTime, intervalMinutes);
        this.flowStatistics = new FlowStatistics(startTime, intervalMinutes);
    }

    @Override
    public void onActiveChange(boolean active) {
        super.onActiveChange(active);

        // Clearing on deactivation makes a later active run start its minimum, maximum, volume and
        // average from nothing rather than mixing in earlier values.
        if (!active) {
            flowStatistics.reset();
        }
    }

    @Override
    public List<StatisticValue> getResults() {
        // Channel-loss entries are added to the end of the list the base class returns, after its
        // own statistics.
        List<StatisticValue> results = super.getResults();

        BasinElement basinElement = getElement();

        // check available results
        if (flowStatistics == null || !flowStatistics.isComplete()) {
            // Minimum, maximum and average stay unset until at least one valid loss value has been
            // taken, so only the base statistics come back.
            return results;
        }

        // Code 2 selects SI units; addLoss sets that code with each value it passes on.
        if (flowStatistics.getCode() == 2) { // SI
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MINIMUM, new HecDouble(flowStatistics.getMin()), "M3/S"));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MINIMUM_TIME, flowStatistics.getTimeOfMin(), ""));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MAXIMUM, new HecDouble(flowStatistics.getMax()), "M3/S"));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MAXIMUM_TIME, flowStatistics.getTimeOfMax(), ""));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_VOLUME, new HecDouble(flowStatistics.getVolume()), "M3"));
            // Depth is added only for a defined, positive area, which keeps the divisions below
            // off a zero area.
            if (basinElement.getArea().isDefined() && basinElement.getArea().isGreaterThan(0.0)) {
                HecDouble dValue = new HecDouble(flowStatistics.getVolume());
                // Example: 1,000,000 m3 over 10 km2 gives 100,000, then dividing by 1000 gives 100
                // mm, the same as 1,000,000 m3 spread over 10,000,000 m2 as 0.1 m.
                dValue.divide(basinElement.getArea().inSquareKilometres().value()); // m3 / km2 / 1000 = mm
                dValue.divide(1000.0);
                results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_DEPTH, dValue, "MM"));
            }
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_AVERAGE, new HecDouble(flowStatistics.getAverage()), "M3/S"));

        } else { // US
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MINIMUM, new HecDouble(flowStatistics.getMin()), "CFS"));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MINIMUM_TIME, flowStatistics.getTimeOfMin(), ""));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MAXIMUM, new HecDouble(flowStatistics.getMax()), "CFS"));
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_MAXIMUM_TIME, flowStatistics.getTimeOfMax(), ""));

            HecDouble dValue = new HecDouble(flowStatistics.getVolume());
            // Example: 87,120 ft3 divided by 43,560 gives 2 acre-feet.
            dValue.divide(43560.0); // convert ft3 to acre-feet.
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_VOLUME, dValue, "AC-FT"));

            if (basinElement.getArea().isDefined() && basinElement.getArea().isGreaterThan(0.0)) {
                // A new value is built from the raw volume in cubic feet because dValue now holds
                // acre-feet.
                dValue = new HecDouble(flowStatistics.getVolume());
                dValue.multiply(12.0); // convert feet to inches
                // Example: 27,878,400 ft3 over 1 square mile (27,878,400 ft2) is a depth of 1 ft,
                // reported as 12 in.
                dValue.divide(basinElement.getArea().inSquareMiles().value() * 5280.0 * 5280.0); // convert sq. miles to sq. feet
                results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_DEPTH, dValue, "IN"));
            }
            results.add(new StatisticValue(SummaryStatistic.CHANNELLOSS_AVERAGE, new HecDouble(flowStatistics.getAverage()), "CFS"));
        }
        return results;
    }

    /**
     * Takes the flow that the channel loss removed in a step, in cubic metres per second, as the
     * compute runs in SI units. Nothing is taken while inactive.
     *
     * @param loss the flow lost
     */
    public void addLoss(double loss) {
        // Values arriving while inactive are dropped, and because addValue is not called the step
        // count does not advance for them.
        if (isActive()) {
            // Setting the code on each call keeps getResults on its SI branch for these losses.
            flowStatistics.setCode(2);
            flowStatistics.addValue(loss);
        }
    }
}
