package hms.model.met.evapotranspiration;

/**
 * Follows the gage of a specified evapotranspiration component.
 */
public class EtGageListener extends EtMethodListener {

    /**
     * @param component the component to follow
     */
    public EtGageListener(SpecifiedEtMethod component) {
        super(component);
    }

    /**
     * Called when the component's gage changes.
     *
     * @param gage the path name of the new gage
     */
    public void gageChanged(String gage) {
        // for subclasses
    }
}
