package hms.model.basin.routing;

import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;

import java.util.Arrays;

/**
 * Muskingum routing. The reach is split into subreaches of travel time K / N, each routed by
 * O2 = C0 I2 + C1 I1 + C2 O1 with C0 = (dt - 2KX) / D, C1 = (dt + 2KX) / D and
 * C2 = (2K(1 - X) - dt) / D, where D = 2K(1 - X) + dt and K is the subreach's travel time. At the
 * start every subreach holds the initial outflow; the reach's own inflow is the first inflow.
 */
public class MuskingumRouting extends RoutingMethod {

    /** Posted when the subreach count falls outside its stable range: the reach and the range. */
    static final int UNSTABLE = 41202;

    /** The flow at each subreach boundary at the start of the step; index 0 is the inflow. */
    private double[] flows;

    /**
     * @param reach the reach that routes through the method
     */
    public MuskingumRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.MUSKINGUM_K);
        addParameter(RoutingParameter.MUSKINGUM_X);
        addParameter(RoutingParameter.SUBREACHES);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.MUSKINGUM;
    }

    /** @return the number of subreaches, at least one */
    private int getSubreaches() {
        return Math.max(1, (int) Math.round(value(RoutingParameter.SUBREACHES, 1.0)));
    }

    /**
     * The coefficients stay positive, so a rise upstream never lowers the outflow, while
     * 2KX &le; dt &le; 2K(1 - X) for the subreach's K = K / N. So N may range from 2KX / dt up to
     * 2K(1 - X) / dt. Example: K 3 hours, X 0.2 and a 1 hour step allow 2 to 4 subreaches.
     *
     * @param kHours the travel time of the reach
     * @param x the weighting
     * @param stepHours the time step
     * @return the least and the most subreaches; the least exceeds the most when none is stable
     */
    static int[] subreachRange(double kHours, double x, double stepHours) {
        int least = Math.max(1, (int) Math.ceil(2.0 * kHours * x / stepHours - 1.0e-9));
        int most = (int) Math.floor(2.0 * kHours * (1.0 - x) / stepHours + 1.0e-9);
        return new int[] { least, most };
    }

    /**
     * Besides the parameter checks, warns when the subreach count is outside its stable range for
     * the reach's time step; that is no error, so the count stays.
     */
    @Override
    public int validate() {
        int errors = super.validate();
        int interval = reach == null ? 0 : reach.getTimeInterval();
        if (errors == 0 && interval > 0) {
            int[] range = subreachRange(value(RoutingParameter.MUSKINGUM_K, 0.0),
                    value(RoutingParameter.MUSKINGUM_X, 0.0), interval / 60.0);
            int count = getSubreaches();
            if (count < range[0] || count > range[1]) {
                post(UNSTABLE, ErrorLevel.WARNING, getReachName(), range[0], range[1]);
            }
        }
        return errors;
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        flows = new double[getSubreaches() + 1];
        Arrays.fill(flows, outflow);
        flows[0] = inflow;
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        int count = flows.length - 1;
        double k = value(RoutingParameter.MUSKINGUM_K, 0.0) * 3600.0 / count;
        double x = value(RoutingParameter.MUSKINGUM_X, 0.0);
        double d = 2.0 * k * (1.0 - x) + seconds;
        double c0 = (seconds - 2.0 * k * x) / d;
        double c1 = (seconds + 2.0 * k * x) / d;
        double c2 = (2.0 * k * (1.0 - x) - seconds) / d;
        double upstreamStart = flows[0];
        flows[0] = inflowEnd;
        for (int j = 1; j <= count; j++) {
            double start = flows[j];
            flows[j] = c0 * flows[j - 1] + c1 * upstreamStart + c2 * start;
            upstreamStart = start;
        }
        return flows[count];
    }
}
