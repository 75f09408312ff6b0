package hms.model.met.radiation.shortwave;

import hms.model.met.MetListener;

/**
 * Follows the sunshine hours gage of a sunshine hours shortwave component.
 */
public class SunshineListener extends MetListener {

    /**
     * @param component the component to follow
     */
    public SunshineListener(SunshineHoursShortwave component) {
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
