package hms.model.basin.routing;

import hms.model.Parameter;
import hms.model.UncertaintyParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The initial condition of a routing method: how the outflow at the start of a compute is set,
 * and the discharge it starts at when that is specified.
 */
public class RoutingState {

    private InitialConditionType type = InitialConditionType.INFLOW_EQUALS_OUTFLOW;
    private final UncertaintyParameter initialOutflow;

    /**
     * @param precision the decimal places of the initial outflow
     */
    RoutingState(int precision) {
        initialOutflow = new UncertaintyParameter(RoutingParameter.INITIAL_OUTFLOW,
                RoutingParameter.INITIAL_OUTFLOW.createValue(precision));
    }

    /** @return how the initial outflow is set */
    InitialConditionType getType() {
        return type;
    }

    /** @param type how the initial outflow is set */
    void setType(InitialConditionType type) {
        this.type = type;
    }

    /** @return the specified initial outflow */
    UncertaintyParameter getInitialOutflow() {
        return initialOutflow;
    }

    /**
     * The initial outflow is a parameter only while it is specified.
     *
     * @return the parameters of the initial condition
     */
    public List<Parameter<?>> getParameters() {
        List<Parameter<?>> list = new ArrayList<>();
        if (type == InitialConditionType.SPECIFIED_OUTFLOW) {
            list.add(initialOutflow);
        }
        return list;
    }

    /**
     * @param firstInflow the inflow at the start of the compute, in m3/s
     * @return the outflow at the start of the compute, in m3/s
     */
    double startOutflow(double firstInflow) {
        if (type == InitialConditionType.SPECIFIED_OUTFLOW && initialOutflow.getValue().isDefined()) {
            return initialOutflow.getValue().getSiValue().value();
        }
        return firstInflow;
    }
}
