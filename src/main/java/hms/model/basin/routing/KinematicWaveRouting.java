package hms.model.basin.routing;

import hec.heclib.dss.DssDataType;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;

import java.util.Arrays;

/**
 * Kinematic wave routing through a channel, computed by {@link KinematicWaveReach} on the points
 * that divide the reach into its subreaches. The channel's normal flow is fitted by Q = alpha A^m
 * through the areas at the reference flow and at four times it, the reference flow being the
 * larger of the starting inflow and outflow, at least 1 m3/s. When the invert is set, the stage at
 * the outlet, invert plus the outflow's normal depth, is recorded each step.
 */
public class KinematicWaveRouting extends ChannelRouting {

    private KinematicWaveReach engine;
    private ManagedTimeSeries stageSeries;
    private TimeStep current;

    /**
     * @param reach the reach that routes through the method
     */
    public KinematicWaveRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.SUBREACHES);
        addParameter(RoutingParameter.INVERT);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.KINEMATIC_WAVE_ROUTE;
    }

    /** @return the reach that routes through the method */
    public ReachElement getReachElement() {
        return reach;
    }

    /** @return the channel's normal-depth relation between flow and depth */
    public ChannelRouting getSamplingMethod() {
        return this;
    }

    /** @return the invert elevation, which is active when set */
    public ParameterValue getStageParameter() {
        return valueOf(RoutingParameter.INVERT);
    }

    /** @return the stage at the outlet, recorded while the invert is set */
    public ManagedTimeSeries getStageSeries() {
        return stageSeries;
    }

    /** @return the flow recomputed from the outlet's depth; none is recorded, so null */
    public ManagedTimeSeries getDerivedSeries() {
        return null;
    }

    /** @return what watches the subreach hydrographs; none does yet, so null */
    public RoutingObserver getRoutingObserver() {
        return null;
    }

    @Override
    public double route(TimeStep time, double inflow) {
        current = time;
        return super.route(time, inflow);
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        super.start(first, inflow, outflow);
        double reference = Math.max(1.0, Math.max(inflow, outflow));
        double a1 = areaAt(getDepth(reference));
        double a2 = areaAt(getDepth(4.0 * reference));
        // A conduit already full at the reference flow has no area left to fit; the wide channel's
        // exponent stands in.
        double m = a2 > a1 ? Math.log(4.0) / Math.log(a2 / a1) : 5.0 / 3.0;
        double alpha = reference / Math.pow(a1, m);
        int segments = Math.max(1, (int) Math.round(value(RoutingParameter.SUBREACHES, 1.0)));
        double[] areas = new double[segments + 1];
        Arrays.fill(areas, Math.pow(outflow / alpha, 1.0 / m));
        areas[0] = Math.pow(inflow / alpha, 1.0 / m);
        engine = new KinematicWaveReach(this);
        engine.setParameters(new ReachParameters(areas, getLength() / segments, alpha, m));
        engine.setStartTime(first.getStart());
        stageSeries = null;
        if (getStageParameter().isDefined()) {
            stageSeries = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits("M", "FT", 1.0 / 0.3048));
            if (reach != null) {
                stageSeries.setTimeWindow(reach.getWindowStart(), reach.getWindowEnd(), first.getIntervalMinutes());
            }
        }
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        engine.setFlow(inflowStart, inflowEnd);
        engine.setDepth(0.0, 0.0);
        engine.route(current);
        return engine.getOutflow();
    }
}
