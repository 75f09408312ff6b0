package hms.model.met.evapotranspiration;

import hms.model.met.MetListener;

/**
 * Follows the changes of an evapotranspiration component.
 */
public class EtMethodListener extends MetListener {

    /**
     * @param component the component to follow
     */
    public EtMethodListener(BaseEtMethod component) {
        super(component);
    }

    /**
     * Called when the component has changed.
     */
    public void methodChanged() {
        // for subclasses
    }
}
