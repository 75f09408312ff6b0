package app.model.basin.loss;

import hms.ParameterValue;

/**
 * A listener of a deficit and constant loss method, told when one of its parameters changes.
 */
public class DeficitConstantListener extends LossRateMethodListener {

    /**
     * @param model the method to listen to
     */
    public DeficitConstantListener(DeficitConstantMethod model) {
        super(model);
    }

    /** @param value the new initial deficit */
    public void onInitialDeficitChanged(ParameterValue value) {
    }

    /** @param value the new maximum deficit */
    public void onMaximumDeficitChanged(ParameterValue value) {
    }

    /** @param value the new percolation rate; the constant rate is told as well */
    public void onPercolationRateChanged(ParameterValue value) {
        onConstantRateChanged(value);
    }

    /** @param value the new constant rate */
    public void onConstantRateChanged(ParameterValue value) {
    }

    /** @param value the new percent impervious */
    public void onPercentImperviousChanged(ParameterValue value) {
    }
}
