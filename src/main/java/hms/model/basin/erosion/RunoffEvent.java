package hms.model.basin.erosion;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.ValueBlock;
import hms.model.project.AbstractComputeRun;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One runoff event of a subbasin: a run of steps whose direct runoff is above a threshold. The
 * debris-flow methods compute a sediment volume for each event from its runoff and precipitation
 * excess, which the erosion model then spreads over the event's steps.
 */
public class RunoffEvent {

    /** End of the first step above the threshold. */
    LocalDateTime start;
    /**
     * End of the first step back at or below the threshold, or the end of the run. The run's last
     * step, which ends there, belongs to no event, as the erosion models leave it out too.
     */
    LocalDateTime end;
    /** Time of the event's peak flow. */
    LocalDateTime time;
    /** Precipitation excess over the event, mm. */
    double depth;
    /** Peak precipitation excess intensity of the event, mm/hr. */
    double intensity;
    /** Peak direct runoff of the event, m³/s. */
    double flow;
    /** Volume of the event: its runoff, m³, until a method replaces it with its sediment volume. */
    double volume;

    /**
     * Splits the direct runoff of a subbasin's compute into events above a threshold. Each step
     * whose flow at its end is above the threshold belongs to an event; an event ends with the
     * first step back at or below it.
     *
     * @param subbasin the subbasin, computed for the run
     * @param threshold the flow an event must exceed
     * @return the events, in time order
     */
    public static List<RunoffEvent> create(Subbasin subbasin, ParameterValue threshold) {
        AbstractComputeRun run = subbasin.getComputeRun();
        ManagedTimeSeries runoff = subbasin.getTransform().getDirectRunoffSeries();
        ManagedTimeSeries excess = subbasin.getTransformInputSeries();
        double limit = threshold.getSiValue().value();
        double seconds = run.getInterval() * 60.0;

        List<RunoffEvent> events = new ArrayList<>();
        RunoffEvent event = null;
        for (TimeStep step = TimeStep.first(run); step.getTime().isBefore(run.getEndTime()); step = step.next()) {
            double q = runoff.getEndValue(step);
            if (q > limit) {
                if (event == null) {
                    event = new RunoffEvent();
                    event.start = step.getTime();
                    events.add(event);
                }
                if (q > event.flow) {
                    event.flow = q;
                    event.time = step.getTime();
                }
                double e = excess.getEndValue(step);
                event.depth += e;
                event.intensity = Math.max(event.intensity, e * 60.0 / run.getInterval());
                event.volume += 0.5 * (runoff.getStartValue(step) + q) * seconds;
            } else if (event != null) {
                event.end = step.getTime();
                event = null;
            }
        }
        if (event != null) {
            event.end = run.getEndTime();
        }
        return events;
    }

    /**
     * The flows of the event as the erosion model's block computation takes them: the flow at the
     * start of the event's first step and then at the end of each of its steps, stamped with the
     * end of the first step, which is where the block's first pair of flows is written.
     *
     * @param flow the flow series
     * @param run the run the series is computed for
     * @return the event's block
     */
    ValueBlock toBlock(ManagedTimeSeries flow, AbstractComputeRun run) {
        TimeStep step = TimeStep.first(run);
        while (step.getTime().isBefore(start)) {
            step = step.next();
        }
        List<Double> flows = new ArrayList<>();
        flows.add(flow.getStartValue(step));
        for (; step.getTime().isBefore(end); step = step.next()) {
            flows.add(flow.getEndValue(step));
        }
        return new ValueBlock(start, run.getInterval(), flows.stream().mapToDouble(Double::doubleValue).toArray());
    }
}
