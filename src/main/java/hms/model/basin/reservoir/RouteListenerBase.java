package hms.model.basin.reservoir;

/**
 * Base of the listeners of a reservoir's routing method: it registers with the route on
 * construction and leaves it on dispose.
 */
public class RouteListenerBase {

    private BaseRoute route;

    /**
     * Registers with a route.
     *
     * @param route the route to listen to
     */
    public RouteListenerBase(BaseRoute route) {
        this.route = route;
        route.addListener(this);
    }

    /**
     * Leaves the route.
     */
    public void dispose() {
        if (route != null) {
            route.removeListener(this);
            route = null;
        }
    }
}
