package hms.model.basin.reservoir;

import hms.ParameterValue;
import hms.model.Parameter;

/**
 * Listens to a reservoir's routing method. Every callback does nothing, so a listener overrides
 * only the ones it uses; it registers with the route on construction.
 */
public class RouteListener {

    private BaseRoute route;

    /**
     * Registers with a route.
     *
     * @param route the route to listen to, or null for none
     */
    public RouteListener(BaseRoute route) {
        this.route = route;
        // A reservoir without a routing method passes its inflow through: nothing to listen to.
        if (route != null) {
            route.addListener(this);
        }
    }

    /**
     * Leaves the route.
     */
    public void detach() {
        if (route != null) {
            route.removeListener(this);
            route = null;
        }
    }

    /** Called when the route's settings changed; does nothing here. */
    public void routeChanged(BaseRoute changed) {
    }

    /** Called when a parameter's value changed; does nothing here. */
    public void parameterChanged(Parameter<?> parameter) {
    }

    /** Called when a parameter's state changed; does nothing here. */
    public void parameterStateChanged(Parameter<?> parameter) {
    }

    /** Called when the outflow gage changed; does nothing here. */
    public void outflowGageChanged(String name) {
    }

    /** Called when the allowable discharge changed; does nothing here. */
    public void allowableDischargeChanged(ParameterValue value) {
    }

    /** Called when the storage capacity changed; does nothing here. */
    public void storageCapacityChanged(ParameterValue value) {
    }

    /** Called when the evaporation method changed; does nothing here. */
    public void evaporationChanged(EvaporationType type) {
    }
}
