package hms.model.basin.reservoir;

import hms.ParameterValue;

/**
 * Listens to a reservoir's variable-trap sediment method; every callback does nothing here.
 */
public class SedimentListener extends ComponentListener {

    /**
     * @param method the method to listen to
     */
    public SedimentListener(LossMethod method) {
        super(method);
    }

    /** Called when the elevation at capacity changed. */
    public void elevationAtCapacityChanged(ParameterValue value) {
    }

    /** Called when the annual inflow volume changed. */
    public void annualInflowVolumeChanged(ParameterValue value) {
    }

    /** Called when the constant A changed. */
    public void constantAChanged(ParameterValue value) {
    }

    /** Called when the constant B changed. */
    public void constantBChanged(ParameterValue value) {
    }
}
