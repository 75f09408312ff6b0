package hms.model.basin.routing;

import hms.model.TimeStep;

import java.time.LocalDateTime;

/**
 * A routing engine that the kinematic wave method drives step by step: it is given the inflow and
 * the lateral inflow at the start and end of each step, routes the step, and gives its outflow.
 */
public interface ReachRouting {

    /**
     * Routes one step; the flows set before apply to it.
     *
     * @param time the step
     */
    void route(TimeStep time);

    /** @return the outflow at the end of the last step routed, in m3/s */
    double getOutflow();

    /**
     * @param start the inflow at the start of the step, in m3/s
     * @param end the inflow at the end of the step, in m3/s
     */
    void setFlow(double start, double end);

    /**
     * @param start the lateral inflow per unit length at the start of the step, in m2/s
     * @param end the lateral inflow per unit length at the end of the step, in m2/s
     */
    void setDepth(double start, double end);

    /** @return the lateral inflow per unit length at the end of the step, in m2/s */
    double getDepthEnd();

    /** @param startTime the start of the compute, which step times are counted from */
    void setStartTime(LocalDateTime startTime);
}
