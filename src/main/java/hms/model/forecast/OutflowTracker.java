package hms.model.forecast;

import hms.model.basin.ReachAdapter;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.InitialConditionType;

import java.util.Map;

/**
 * This class is used to monitor the outflow kind of a basin element.
 * If the element changes to a specified outflow, a routing model is added to the cache.
 * If the element changes away from a specified outflow, the routing model is removed.
 */
class OutflowTracker extends ReachAdapter {

    /** references the cache instance that this element is being tracked by **/
    private ForecastAlternative cache;

    /**
     * Constructs an instance of the basin state tracker class that will be used to
     * update this cache when the outflow kind changes to or from a specified outflow.
     * @param owner references the forecast entity that references this cache
     * @param element references the basin element
     */
    OutflowTracker(ReachElement element, ForecastAlternative owner) {
        // The constructor takes only a ReachElement, which is why both handlers can treat the
        // tracked element as a reach.
        super(element);
        // Kept until dispose; after dispose both handlers would throw a NullPointerException on
        // this field.
        cache = owner;
    }

    /**
     * Dispose of this component and its resources.
     */
    @Override public void dispose() {
        super.dispose();
        cache = null;
    }

    /**
     * Handles a change of the route method by checking the outflow kind
     * configured on the tracked element.
     * @param method indicates the new incoming route method value
     */
    @Override public void routeMethodChanged(RouteMethod method) {
        // The method argument is not used; the outflow kind is read from the element's current
        // configuration instead.
        ReachElement source = (ReachElement) getParentElement();
        String name = source.getName();
        InitialConditionType kind = source.getRoute().getOutflowKind();
        Map link = cache.getRoutingModels();
        RoutingModel current = (RoutingModel) link.get(name);
        // A routing model exists only while the kind is SPECIFIED_OUTFLOW. A repeat of the same
        // kind changes nothing, so an existing entry is never replaced.
        if (current == null && kind.equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
            link.put(name, new RoutingModel(name, cache));
        } else if (current != null && !kind.equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
            // Removal goes through the cache, while adding writes straight into its map.
            cache.removeRoutingModel(name);
        }
    }

    /**
     * Handles a change of the tracked reach's routing method, such as a new initial condition.
     * @param event indicates the changed routing method
     */
    @Override public void routingChanged(RoutingMethod event) {
        String name = this.getParentElement().getName();
        Map link = cache.getRoutingModels();
        RoutingModel current = (RoutingModel) link.get(name);
        InitialConditionType kind = event.getOutflowKind();
        // Same rule as routeMethodChanged, except that the kind comes from the changed method rather
        // than the element configuration.
        if (current == null && kind.equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
            link.put(name, new RoutingModel(name, cache));
        } else if (current != null && !kind.equals(InitialConditionType.SPECIFIED_OUTFLOW)) {
            cache.removeRoutingModel(name);
        }
    }
}
