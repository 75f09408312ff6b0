package hms.model.met.radiation.shortwave;

import hms.model.met.MetListener;

/**
 * Follows the pyranograph gage of a gage shortwave component.
 */
public class MethodListener extends MetListener {

    /**
     * @param component the component to follow
     */
    public MethodListener(GageShortwaveMethod component) {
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
