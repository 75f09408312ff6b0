package hms.model.met.evapotranspiration;

import hms.ParameterValue;

/**
 * Follows the coefficient of a Hamon method.
 */
public class HamonListener extends EtComponent {

    /**
     * @param method the method to follow
     */
    public HamonListener(HamonMethod method) {
        super(method);
    }

    /**
     * Called when the method's coefficient changes.
     *
     * @param coefficient the new coefficient
     */
    public void coefficientChanged(ParameterValue coefficient) {
        // for subclasses
    }
}
