package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Variable-parameter Muskingum-Cunge routing through a channel. Each subreach of length dx holds
 * the Muskingum storage S = K (X I + (1 - X) O), with K = dx / c and X = (1 - D) / 2, where the
 * cell number D = Q / (B S0 c dx) and the wave celerity c and top width B are taken at the normal
 * depth of the reference flow Q = (I1 + I2 + O1 + O2) / 4, iterated on O2. Each step the subreach
 * gains (I1 + I2 - O1 - O2) dt / 2, so O2 = (2 c S1 / dx + C (I1 + I2 - O1) - (1 - D) I2) /
 * (1 + C + D) with the Courant number C = c dt / dx; while K and X stay the same this is
 * O2 = C0 I2 + C1 I1 + C2 O1 with C0 = (C + D - 1) / (1 + C + D), C1 = (1 + C - D) / (1 + C + D)
 * and C2 = (1 - C + D) / (1 + C + D), and when they change with the flow the subreach still keeps
 * what flows in and out. With automatic space steps the subreaches are as long as the index
 * celerity travels in one step, at most 1000 of them; the index celerity is given, or taken at the
 * index flow's normal depth.
 */
public class MuskingumCungeRouting extends ChannelRouting implements SpaceTimeRouting {

    private SpaceTimeMethod spaceTimeMethod = SpaceTimeMethod.AUTOMATIC;
    private IndexType indexType = IndexType.FLOW;
    private Integer maximumDepthIterations = 100;
    private Integer maximumRouteStepIterations = 30;
    /** The flow at each subreach boundary at the start of the step; index 0 is the inflow. */
    private double[] flows;
    /** The water each subreach holds at the start of the step, in m3; index j is the subreach above boundary j. */
    private double[] storages;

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
        storages = new double[flows.length];
        double dx = getLength() / (flows.length - 1);
        for (int j = 1; j < flows.length; j++) {
            storages[j] = storage(dx, flows[j - 1], flows[j]);
        }
    }

    /**
     * Routes the step in as many equal parts as keep the Courant number of the step's largest flow
     * at 1 or below, the inflow taken along a straight line through the step: a wave that crosses
     * more than one subreach in a part would make C2 negative and the outflow overshoot.
     */
    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        double dx = getLength() / (flows.length - 1);
        double largest = Math.max(inflowStart, inflowEnd);
        for (double flow : flows) {
            largest = Math.max(largest, flow);
        }
        double fastest = celerity(getDepth(largest));
        int parts = (int) Math.min(1000.0, Math.max(1.0, Math.ceil(fastest * seconds / dx)));
        double dt = seconds / parts;
        for (int part = 1; part <= parts; part++) {
            double upstreamStart = flows[0];
            flows[0] = inflowStart + (inflowEnd - inflowStart) * part / parts;
            for (int j = 1; j < flows.length; j++) {
                double start = flows[j];
                flows[j] = routeCell(j, dx, dt, upstreamStart, flows[j - 1], start);
                storages[j] += 0.5 * dt * (upstreamStart + flows[j - 1] - start - flows[j]);
                upstreamStart = start;
            }
        }
        return flows[flows.length - 1];
    }

    /**
     * @return the Muskingum storage K (X I + (1 - X) O) of a subreach, in m3, at the reference
     *         flow (I + O) / 2; none for a dry or flat channel
     */
    private double storage(double dx, double inflow, double outflow) {
        double reference = 0.5 * (inflow + outflow);
        double depth = getDepth(reference);
        double c = celerity(depth);
        double width = topWidth(depth);
        if (reference <= 0.0 || c <= 0.0 || width <= 0.0 || getSlope() <= 0.0) {
            return 0.0;
        }
        double cell = reference / (width * getSlope() * c * dx);
        return 0.5 * dx / c * ((1.0 - cell) * inflow + (1.0 + cell) * outflow);
    }

    /**
     * Routes one subreach over one step from the water it holds, iterating the reference flow on
     * the outflow until it changes by less than 0.001 m3/s or the iterations run out.
     */
    private double routeCell(int j, double dx, double seconds, double i1, double i2, double o1) {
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
            double next = Math.max(0.0, (2.0 * c * storages[j] / dx + courant * (i1 + i2 - o1)
                    - (1.0 - cell) * i2) / (1.0 + courant + cell));
            boolean converged = Math.abs(next - o2) < 1.0e-3;
            o2 = next;
            if (converged) {
                break;
            }
        }
        return o2;
    }
}
