package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Lag routing: the outflow is the inflow of the lag time before, read by straight lines between
 * the steps. Before the compute starts the channel holds the inflow at the window's start, so the
 * first steps pass it on.
 */
public class LagRouting extends RoutingMethod {

    /** The inflow at the start and at the end of every step so far, in m3/s. */
    private final List<Double> inflows = new ArrayList<>();

    /**
     * @param reach the reach that routes through the method
     */
    public LagRouting(ReachElement reach) {
        this(reach, false);
    }

    /**
     * @param reach the reach that routes through the method
     * @param hasInitialCondition true when the method starts from an initial outflow
     */
    protected LagRouting(ReachElement reach, boolean hasInitialCondition) {
        super(reach, hasInitialCondition);
        addParameter(RoutingParameter.LAG);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.LAG;
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        inflows.clear();
        inflows.add(inflow);
    }

    /**
     * Records the step's inflow, so {@link #lagged(double)} can read it back.
     *
     * @param inflowEnd the inflow at the end of the step
     */
    protected void record(double inflowEnd) {
        inflows.add(inflowEnd);
    }

    /**
     * @param steps how many steps before the end of the latest step, fractions allowed
     * @return the inflow at that time; before the start, the first inflow
     */
    protected double lagged(double steps) {
        double t = inflows.size() - 1 - steps;
        if (t <= 0.0) {
            return inflows.get(0);
        }
        int i = (int) Math.floor(t);
        double fraction = t - i;
        return fraction == 0.0 ? inflows.get(i) : inflows.get(i) + fraction * (inflows.get(i + 1) - inflows.get(i));
    }

    /** @return the lag in seconds */
    protected double getLagSeconds() {
        return value(RoutingParameter.LAG, 0.0) * 60.0;
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        record(inflowEnd);
        return lagged(getLagSeconds() / seconds);
    }
}
