package hms.model.basin.reservoir;

import hms.model.ModelRunException;
import hms.model.basin.ReservoirElement;
import hms.model.data.ManagedTimeSeries;

import java.util.Set;

/**
 * Level-pool routing through an outflow curve: the outflow is a function of storage alone, given
 * by a storage-outflow table, or by an elevation-outflow table over an elevation-storage or
 * elevation-area table.
 */
public class OutflowCurveRoute extends BaseRoute {

    /**
     * @param element the reservoir that owns the route
     * @param inflow the reservoir's inflow series
     * @param lateralInflow a lateral inflow series, or null
     */
    public OutflowCurveRoute(ReservoirElement element, ManagedTimeSeries inflow, ManagedTimeSeries lateralInflow) {
        super(element, inflow, lateralInflow);
        targetVariable = RoutingCurveType.STORAGE_OUTFLOW;
    }

    /**
     * Copies a route for another reservoir.
     */
    public OutflowCurveRoute(OutflowCurveRoute source, ReservoirElement element, ManagedTimeSeries inflow,
                             ManagedTimeSeries lateralInflow) {
        super(source, element, inflow, lateralInflow);
    }

    @Override
    public OutflowMethod getRouteType() {
        return OutflowMethod.OUTFLOW_CURVE;
    }

    @Override
    public Set<RoutingCurveType> getRoutingCurveTypes() {
        return Set.of(RoutingCurveType.STORAGE_OUTFLOW, RoutingCurveType.ELEVATION_STORAGE_OUTFLOW,
                RoutingCurveType.ELEVATION_AREA_OUTFLOW);
    }

    /**
     * Loads the pool's curves and then, over elevation tables, the outflow at each row.
     */
    @Override
    protected int routeOutflow() throws ModelRunException {
        int result = super.routeOutflow();
        if (result > 0 && targetVariable != RoutingCurveType.STORAGE_OUTFLOW) {
            result = loadOutflowCurve();
        }
        return result;
    }
}
