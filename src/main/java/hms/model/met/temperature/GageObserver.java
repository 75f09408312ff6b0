package hms.model.met.temperature;

import hms.model.met.MetListener;

/**
 * Follows the gage of a temperature component.
 */
public class GageObserver extends MetListener {

    /**
     * @param component the component to follow
     */
    public GageObserver(MetDataSource component) {
        super(component);
    }

    /**
     * Called after the component's gage changed.
     *
     * @param name the name of the new gage
     */
    public void onGageChanged(String name) {
        // for subclasses
    }
}
