package hms.model.met.radiation.longwave;

import hms.ParameterValue;
import hms.model.met.MetListener;

/**
 * Follows the elevation of an FAO-56 longwave element. FaoLongwaveRadiation tells every listener
 * of this kind when its elevation changes; the callback does nothing unless a subclass overrides
 * it.
 */
public class ElevationListener extends MetListener {

    /**
     * Registers the listener with the element it follows.
     *
     * @param element the element whose elevation is followed
     */
    public ElevationListener(FaoLongwaveRadiation element) {
        super(element);
    }

    /**
     * Called after the elevation of the element changed.
     *
     * @param elevation the new elevation, the element's own value
     */
    public void onValueChanged(ParameterValue elevation) {
    }
}
