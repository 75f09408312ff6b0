package app.model.basin.loss;

import hms.ParameterValue;

/**
 * A listener of a linear deficit and constant loss method. The method tells the new value with
 * its range through the on...RangeChanged callbacks, which pass it on to the plain callbacks.
 */
public class LossParameterListener extends LossRateMethodListener {

    /**
     * @param model the method to listen to
     */
    public LossParameterListener(LinearDeficitConstant model) {
        super(model);
    }

    /** @param value the new initial deficit with its range */
    public void onInitialDeficitRangeChanged(ParameterValue value) { initialDeficitChanged(value); }
    /** @param value the new maximum deficit with its range */
    public void onMaximumDeficitRangeChanged(ParameterValue value) { maximumDeficitChanged(value); }
    /** @param value the new percolation rate with its range */
    public void onPercolationRateRangeChanged(ParameterValue value) { constantRateChanged(value); }
    /** @param value the new decay factor with its range */
    public void onDecayFactorRangeChanged(ParameterValue value) { decayFactorChanged(value); }
    /** @param value the new percent impervious with its range */
    public void onPercentImperviousRangeChanged(ParameterValue value) { percentImperviousChanged(value); }

    /** @param value the new initial deficit */
    public void initialDeficitChanged(ParameterValue value) { }
    /** @param value the new maximum deficit */
    public void maximumDeficitChanged(ParameterValue value) { }
    /** @param value the new constant, or percolation, rate */
    public void constantRateChanged(ParameterValue value) { }
    /** @param value the new decay factor */
    public void decayFactorChanged(ParameterValue value) { }
    /** @param value the new percent impervious */
    public void percentImperviousChanged(ParameterValue value) { }
}
