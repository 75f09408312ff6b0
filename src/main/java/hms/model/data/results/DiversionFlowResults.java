package hms.model.data.results;

import hec.heclib.util.HecDouble;

import hms.model.basin.Diversion;
import hms.model.basin.BasinElement;

import java.time.LocalDateTime;
import java.util.List;

public class DiversionFlowResults extends BasinResults {
    private FlowStatistics flowStatistics;

    public DiversionFlowResults(Diversion diversion, LocalDateTime startTime, int intervalMinutes) {
        super(diversion, startTime, intervalMinutes);
        this.flowStatistics = new FlowStatistics(startTime, intervalMinutes);
    }

    @Override
    public void onActiveChange(boolean active) {
        super.onActiveChange(active);

        // Going inactive clears the statistics, so a later pass starts empty.
        if (!active) {
            flowStatistics.reset();
        }
    }

    @Override
    public List<StatisticValue> getResults() {
        List<StatisticValue> results = super.getResults();

        BasinElement basinElement = getElement();

        // check available results
        if (flowStatistics == null || !flowStatistics.isComplete()) {
            return results;
        }

        if (flowStatistics.getCode() == 2) { // SI
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MINIMUM, new HecDouble(flowStatistics.getMin()), "M3/S"));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MINIMUM_TIME, flowStatistics.getTimeOfMin(), ""));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MAXIMUM, new HecDouble(flowStatistics.getMax()), "M3/S"));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MAXIMUM_TIME, flowStatistics.getTimeOfMax(), ""));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_VOLUME, new HecDouble(flowStatistics.getVolume()), "M3"));
            // Depth is reported only for a defined, positive area, so the divisions below never
            // divide by zero.
            if (basinElement.getArea().isDefined() && basinElement.getArea().isGreaterThan(0.0)) {
                HecDouble dValue = new HecDouble(flowStatistics.getVolume());
                // Example: 1,000,000 m3 over 10 km2 gives 100,000, and dividing by 1000 gives 100
                // mm.
                dValue.divide(basinElement.getArea().inSquareKilometres().value()); // m3 / km2 / 1000 = mm
                dValue.divide(1000.0);
                results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_DEPTH, dValue, "MM"));
            }
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_AVERAGE, new HecDouble(flowStatistics.getAverage()), "M3/S"));

        } else { // US
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MINIMUM, new HecDouble(flowStatistics.getMin()), "CFS"));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MINIMUM_TIME, flowStatistics.getTimeOfMin(), ""));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MAXIMUM, new HecDouble(flowStatistics.getMax()), "CFS"));
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_MAXIMUM_TIME, flowStatistics.getTimeOfMax(), ""));

            HecDouble dValue = new HecDouble(flowStatistics.getVolume());
            // There are 43560 square feet per acre, so 87120 ft3 becomes 2 AC-FT.
            dValue.divide(43560.0); // convert ft3 to acre-feet.
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_VOLUME, dValue, "AC-FT"));

            if (basinElement.getArea().isDefined() && basinElement.getArea().isGreaterThan(0.0)) {
                // Starts again from the raw ft3 volume, because dValue above already holds
                // acre-feet.
                dValue = new HecDouble(flowStatistics.getVolume());
                dValue.multiply(12.0); // convert feet to inches
                // Example: 27,878,400 ft3 over 1 sq mi, multiplied by 12 and then divided by
                // 27,878,400, gives 12 IN.
                dValue.divide(basinElement.getArea().inSquareMiles().value() * 5280.0 * 5280.0); // convert sq. miles to sq. feet
                results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_DEPTH, dValue, "IN"));
            }
            results.add(new StatisticValue(SummaryStatistic.DIVERSIONFLOW_AVERAGE, new HecDouble(flowStatistics.getAverage()), "CFS"));
        }


        return results;
    }

    public void addFlow(double flow, boolean active) {
        // Flow is recorded only when active is false.
        if (!active) {
            flowStatistics.addValue(flow);
        }
    }

    /**
     * Records the flow the diversion passes downstream in a step, in the outflow statistics of the
     * pass being computed; the diverted flow goes to {@link #addFlow(double, boolean)}.
     *
     * @param flow the flow passed downstream
     * @param unregulatedPass true while the compute runs its unregulated pass
     */
    public void addOutflow(double flow, boolean unregulatedPass) {
        setUnregulated(unregulatedPass);
        addOutflow(flow);
    }

    /**
     * A code of 2 reports the diverted flow in SI units; any other value reports it in English
     * units.
     */
    public void setFlowType(int saveType) {
        flowStatistics.setCode(saveType);
    }
}
