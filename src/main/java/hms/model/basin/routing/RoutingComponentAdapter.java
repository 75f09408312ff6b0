package hms.model.basin.routing;

/**
 * Listens to a routing method: it registers itself on construction, and every callback does
 * nothing, so a subclass overrides only the ones it uses. dispose() may be called more than once.
 */
public class RoutingComponentAdapter {

    private RoutingMethod model;

    /**
     * @param model the routing method to listen to
     */
    public RoutingComponentAdapter(RoutingMethod model) {
        this.model = model;
        model.addListener(this);
    }

    /**
     * Stops listening to the routing method.
     */
    public void dispose() {
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    /**
     * Called after a value of the routing method changed.
     *
     * @param name the internal name of what changed
     */
    public void onChange(String name) {
    }
}
