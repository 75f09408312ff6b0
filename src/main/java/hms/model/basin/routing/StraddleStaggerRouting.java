package hms.model.basin.routing;

import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;

/**
 * Straddle-stagger routing: the outflow is the average of the lagged inflow over a duration, taken
 * as the inflows of as many consecutive steps as the duration spans, at least one. A duration of
 * zero makes it lag routing.
 */
public class StraddleStaggerRouting extends LagRouting {

    /**
     * @param reach the reach that routes through the method
     */
    public StraddleStaggerRouting(ReachElement reach) {
        super(reach);
        addParameter(RoutingParameter.DURATION);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.STRADDLE_STAGGER;
    }

    /**
     * Example: a lag of one step and a duration of two steps average the inflows of one and two
     * steps before.
     */
    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        record(inflowEnd);
        double lagSteps = getLagSeconds() / seconds;
        int count = Math.max(1, (int) Math.round(value(RoutingParameter.DURATION, 0.0) * 60.0 / seconds));
        double sum = 0.0;
        for (int j = 0; j < count; j++) {
            sum += lagged(lagSteps + j);
        }
        return sum / count;
    }
}
