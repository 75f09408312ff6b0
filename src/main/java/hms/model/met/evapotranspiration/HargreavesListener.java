package hms.model.met.evapotranspiration;

import hms.ParameterValue;

/**
 * Follows the coefficient of a Hargreaves method.
 */
public class HargreavesListener extends EtComponent {

    /**
     * @param method the method to follow
     */
    public HargreavesListener(HargreavesMethod method) {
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
