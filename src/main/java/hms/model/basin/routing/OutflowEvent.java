package hms.model.basin.routing;

import java.util.EventObject;

/**
 * Tells that the initial condition of a reach's routing method changed, so listeners can follow
 * whether the reach starts from a specified outflow.
 */
public class OutflowEvent extends EventObject {

    private final InitialConditionType outflowKind;

    /**
     * @param source the routing method whose initial condition changed
     * @param outflowKind the new initial condition
     */
    public OutflowEvent(RoutingMethod source, InitialConditionType outflowKind) {
        super(source);
        this.outflowKind = outflowKind;
    }

    /** @return the new initial condition */
    public InitialConditionType getOutflowKind() {
        return outflowKind;
    }
}
