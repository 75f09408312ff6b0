package app.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The loss method "None": the subbasin loses nothing, and all precipitation is excess.
 */
public class NoLossMethod extends LossRateMethod implements AccountState {

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public NoLossMethod(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public NoLossMethod(NoLossMethod source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.LOSS_RATE_NONE;
    }

    @Override
    public boolean isDirectRunoff() {
        return true;
    }
}
