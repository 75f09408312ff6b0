package hms.model.met.pressure;

import hms.model.met.MetListener;

/**
 * Follows the gage of a pressure component.
 */
public class PressureSourceListener extends MetListener {

    /**
     * @param component the component to follow
     */
    public PressureSourceListener(GagePressureSource component) {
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
