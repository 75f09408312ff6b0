package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The gridded Green and Ampt loss method: the Green and Ampt parameters of each grid cell of the
 * subbasin, given by grids.
 */
public class GriddedGreenAmptLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedGreenAmptLoss(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedGreenAmptLoss(GriddedGreenAmptLoss source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public app.model.basin.loss.LossMethod getLossMethod() {
        return app.model.basin.loss.LossMethod.GRIDDED_GREEN_AMPT;
    }
}
