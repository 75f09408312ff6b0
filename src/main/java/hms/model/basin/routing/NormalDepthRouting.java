package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;

import java.util.Arrays;

/**
 * Normal depth routing: Modified Puls routing whose storage-outflow relation is the channel's at
 * normal depth, each of the N subreaches storing A(y) L / N at the depth y of its outflow. Each
 * step solves 2 S2 / dt + O2 = (I1 + I2) + (2 S1 / dt - O1) for the depth by bisection.
 */
public class NormalDepthRouting extends ChannelRouting {

    /** The flow at each subreach boundary at the start of the step; index 0 is the inflow. */
    private double[] flows;

    /**
     * @param reach the reach that routes through the method
     */
    public NormalDepthRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.SUBREACHES);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.NORMAL_DEPTH;
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        super.start(first, inflow, outflow);
        flows = new double[Math.max(1, (int) Math.round(value(RoutingParameter.SUBREACHES, 1.0))) + 1];
        Arrays.fill(flows, outflow);
        flows[0] = inflow;
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        double factor = 2.0 * getLength() / (flows.length - 1) / seconds;
        double upstreamStart = flows[0];
        flows[0] = inflowEnd;
        for (int j = 1; j < flows.length; j++) {
            double start = flows[j];
            double target = upstreamStart + flows[j - 1] + factor * areaAt(getDepth(start)) - start;
            flows[j] = target <= 0.0 ? 0.0 : flowAt(depthForIndication(target, factor));
            upstreamStart = start;
        }
        return flows[flows.length - 1];
    }

    /**
     * @param indication the storage indication 2 S / dt + O, in m3/s
     * @param factor 2 L / (N dt), which turns an area into its part of the indication
     * @return the depth whose indication that is, in m
     */
    private double depthForIndication(double indication, double factor) {
        double high = 1.0;
        while (factor * areaAt(high) + flowAt(high) < indication && high < 1.0e4) {
            high *= 2.0;
        }
        double low = 0.0;
        for (int i = 0; i < depthIterations && high - low > 1.0e-6; i++) {
            double mid = 0.5 * (low + high);
            if (factor * areaAt(mid) + flowAt(mid) < indication) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return 0.5 * (low + high);
    }
}
