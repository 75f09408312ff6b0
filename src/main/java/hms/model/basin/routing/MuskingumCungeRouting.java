package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Variable-parameter Muskingum-Cunge routing through a channel. Each subreach of length dx routes
 * by O2 = C0 I2 + C1 I1 + C2 O1 with C0 = (C + D - 1) / (1 + C + D), C1 = (1 + C - D) / (1 + C + D)
 * and C2 = (1 - C + D) / (1 + C + D), where the Courant number C = c dt / dx and the cell number
 * D = Q / (B S c dx) are taken at the reference flow Q = (I1 + I2 + O1 + O2) / 4, iterated on O2;
 * c is the wave celerity and B the top width at Q's normal depth. With automatic space steps the
 * subreaches are as long as the index celerity travels in one step, at most 1000 of them; the
 * index celerity is given, or taken at the index flow's normal depth.
 */
public class MuskingumCungeRouting extends ChannelRouting implements SpaceTimeRouting {

    private SpaceTimeMethod spaceTimeMethod = SpaceTimeMethod.AUTOMATIC;
    private IndexType indexType = IndexType.FLOW;
    private Integer maximumDepthIterations = 100;
    private Integer maximumRouteStepIterations = 30;
    /** The flow at each subreach boundary at the start of the step; index 0 is the inflow. */
    private double[] flows;

    /**
     * @param reach the reach that routes through the method
     */
    public MuskingumCungeRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.INDEX_FLOW);
        addParameter(RoutingParameter.INDEX_CELERITY);
        addParameter(RoutingParameter.SUBREACHES);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.MUSKINGUM_CUNGE;
    }

    @Override
    public SpaceTimeMethod getSpaceTimeMethod() {
        return spaceTimeMethod;
    }

    @Override
    public IndexType getIndexParameterType() {
        return indexType;
    }

    @Override
    public Integer getMaximumDepthIterations() {
        return maximumDepthIterations;
    }

    @Override
    public Integer getMaximumRouteStepIterations() {
        return maximumRouteStepIterations;
    }

    /** The index is needed only for automatic space steps, and subreaches only for specified ones. */
    @Override
    protected boolean isRequired(RoutingParameter type) {
        return switch (type) {
            case INDEX_FLOW -> spaceTimeMethod == SpaceTimeMethod.AUTOMATIC && indexType == IndexType.FLOW;
            case INDEX_CELERITY -> spaceTimeMethod == SpaceTimeMethod.AUTOMATIC && indexType == IndexType.CELERITY;
            case SUBREACHES -> spaceTimeMethod == SpaceTimeMethod.SPECIFIED;
            default -> super.isRequired(type);
        };
    }

    @Override
    protected boolean readRecord(ParameterLine line) {
        if (line.key.equalsIgnoreCase("Space-TimeMethod")) {
            spaceTimeMethod = line.value.replace(" ", "").equalsIgnoreCase("SpecifiedSubreaches")
                    ? SpaceTimeMethod.SPECIFIED : SpaceTimeMethod.AUTOMATIC;
        } else if (line.key.equalsIgnoreCase("IndexParameterType")) {
            indexType = line.value.equalsIgnoreCase("Celerity") ? IndexType.CELERITY : IndexType.FLOW;
        } else if (line.key.equalsIgnoreCase("MaximumDepthIterations")) {
            maximumDepthIterations = Integer.valueOf(line.value.trim());
        } else if (line.key.equalsIgnoreCase("MaximumRouteStepIterations")) {
            maximumRouteStepIterations = Integer.valueOf(line.value.trim());
        } else {
            return super.readRecord(line);
        }
        return true;
    }

    @Override
    protected void writeOtherRecords(PrintWriter writer) {
        super.writeOtherRecords(writer);
        writer.println("     Space-Time Method: " + spaceTimeMethod);
        writer.println("     Index Parameter Type: " + indexType);
        writer.println("     Maximum Depth Iterations: " + maximumDepthIterations);
        writer.println("     Maximum Route Step Iterations: " + maximumRouteStepIterations);
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        super.start(first, inflow, outflow);
        depthIterations = maximumDepthIterations;
        int count;
        if (spaceTimeMethod == SpaceTimeMethod.SPECIFIED) {
            count = (int) Math.round(value(RoutingParameter.SUBREACHES, 1.0));
        } else {
            double celerity = indexType == IndexType.CELERITY ? value(RoutingParameter.INDEX_CELERITY, 0.0)
                    : celerity(getDepth(value(RoutingParameter.INDEX_FLOW, 0.0)));
            double seconds = first.getIntervalMinutes() * 60.0;
            // At most as many subreaches as the subreach parameter allows, so a near-dry index
            // flow cannot split the reach without end.
            count = celerity <= 0.0 ? 1 : (int) Math.min(1000.0, Math.ceil(getLength() / (celerity * seconds)));
        }
        flows = new double[Math.max(1, count) + 1];
        Arrays.fill(flows, outflow);
        flows[0] = inflow;
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        double dx = getLength() / (flows.length - 1);
        double upstreamStart = flows[0];
        flows[0] = inflowEnd;
        for (int j = 1; j < flows.length; j++) {
            double start = flows[j];
            flows[j] = routeCell(dx, seconds, upstreamStart, flows[j - 1], start);
            upstreamStart = start;
        }
        return flows[flows.length - 1];
    }

    /**
     * Routes one subreach over one step, iterating the reference flow on the outflow until it
     * changes by less than 0.001 m3/s or the iterations run out.
     */
    private double routeCell(double dx, double seconds, double i1, double i2, double o1) {
        double o2 = o1;
        for (int k = 0; k < maximumRouteStepIterations; k++) {
            double reference = 0.25 * (i1 + i2 + o1 + o2);
            if (reference <= 0.0) {
                return Math.max(0.0, i2);
            }
            double depth = getDepth(reference);
            double c = celerity(depth);
            double width = topWidth(depth);
            if (c <= 0.0 || width <= 0.0 || getSlope() <= 0.0) {
                return Math.max(0.0, i2);
            }
            double courant = c * seconds / dx;
            double cell = reference / (width * getSlope() * c * dx);
            double d = 1.0 + courant + cell;
            double next = Math.max(0.0, ((courant + cell - 1.0) * i2 + (1.0 + courant - cell) * i1
                    + (1.0 - courant + cell) * o1) / d);
            boolean converged = Math.abs(next - o2) < 1.0e-3;
            o2 = next;
            if (converged) {
                break;
            }
        }
        return o2;
    }
}
