package hms.model.basin;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.data.results.BasinResults;
import hms.model.data.results.ReachResults;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * A reach routes its inflow downstream through its routing method. Without routing the inflow
 * passes through; lag routing delays it by the lag time, in whole steps.
 */
public class ReachElement extends BasinElement {

    private RouteMethod routeMethod = RouteMethod.ROUTE_NONE;
    private final ParameterValue lag = new ParameterValue();
    private final Deque<Double> lagBuffer = new ArrayDeque<>();

    /**
     * @param model the model that owns the reach
     */
    public ReachElement(BasinModel model) {
        super(model);
    }

    /**
     * Copies a reach into a model.
     */
    public ReachElement(BasinModel model, ReachElement source) {
        super(model, source);
        routeMethod = source.routeMethod;
        lag.copyFrom(source.lag);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.REACH;
    }

    /**
     * @return the routing method of the reach
     */
    public RouteMethod getRouteMethod() {
        return routeMethod;
    }

    /**
     * @return the routing method of the reach
     */
    public RouteMethod getRoutingMethod() {
        return routeMethod;
    }

    /**
     * @param method the routing method of the reach
     */
    public void setRouteMethod(RouteMethod method) {
        routeMethod = method;
        setModified();
    }

    /**
     * @return the lag time of lag routing, in minutes
     */
    public ParameterValue getLag() {
        return lag;
    }

    /**
     * @return the decimal places of the reach's output
     */
    public int getDecimals() {
        return getPrecision();
    }

    /**
     * Reads the reach's records: its routing method and the lag time of lag routing.
     */
    public void readReachProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            // Keys are compared without their blanks, as the file may write "Flow Method" for
            // FlowMethod.
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("Route")) {
                routeMethod = RouteMethod.fromString(line.value);
                line.done = true;
            } else if (key.equalsIgnoreCase("Lag")) {
                lag.setValue(line.value, 2);
                line.done = true;
            }
        }
    }

    @Override
    public int writeParameters(PrintWriter writer) {
        writer.println("     Route: " + routeMethod);
        if (routeMethod == RouteMethod.LAG && lag.isDefined()) {
            writer.println("     Lag: " + lag.format(2));
        }
        return 0;
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new ReachResults(this, start, stepMinutes);
    }

    @Override
    public void initializeCompute() {
        super.initializeCompute();
        lagBuffer.clear();
    }

    /**
     * Lag routing sends each step's inflow out the number of whole steps of the lag later; the
     * first steps send the first inflow, as the channel starts full of it. Every other method
     * passes the inflow through.
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        if (routeMethod != RouteMethod.LAG || !lag.isDefined() || getTimeInterval() <= 0) {
            return inflow;
        }
        int steps = (int) Math.round(lag.getValue().value() / getTimeInterval());
        if (lagBuffer.isEmpty()) {
            for (int i = 0; i < steps; i++) {
                lagBuffer.addLast(inflow);
            }
        }
        lagBuffer.addLast(inflow);
        return lagBuffer.removeFirst();
    }
}
