package app.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The layered Green and Ampt loss method: two soil layers through which a wetting front moves,
 * with the contents and depths of the layers as its results.
 */
public class LossOutputs extends BasinElement implements AccountState {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public LossOutputs(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public LossOutputs(LossOutputs source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.LAYERED_GREEN_AMPT;
    }
}
