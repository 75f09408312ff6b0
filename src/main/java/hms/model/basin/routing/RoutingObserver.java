package hms.model.basin.routing;

/**
 * Watches the kinematic wave engine route: it is told when a step starts, and given the flows at
 * the reach's points after each internal step.
 */
public interface RoutingObserver {

    /** Called when a step of the compute starts. */
    void startStep();

    /**
     * @param seconds the length of the internal step
     * @param flows the flow at each point of the reach at its end, upstream first, in m3/s
     */
    void addHydrograph(double seconds, double[] flows);
}
