package hms.model.met.evapotranspiration;

import hms.model.met.MetGroupMember;

/**
 * Generalized element for an ET model.
 */
public class EtComponent extends MetGroupMember {

    /**
     * Constructor for class.
     * @param model with which the component is associated
     */
    public EtComponent(EvapotranspirationMethod model) {
        // refreshListeners calls update on each member of this type, so subclasses react to method
        // changes there.
        super(model);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * The enclosing model has changed.
     * This is a no-op for the base class.
     */
    public void update() {
        // for subclasses
    }
    
}
