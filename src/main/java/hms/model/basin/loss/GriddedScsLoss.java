package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The gridded SCS curve number loss method: the curve number of each grid cell of the subbasin,
 * given by a grid, with a retention factor and an abstraction ratio.
 */
public class GriddedScsLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedScsLoss(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedScsLoss(GriddedScsLoss source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public app.model.basin.loss.LossMethod getLossMethod() {
        return app.model.basin.loss.LossMethod.GRIDDED_SCS_LOSS;
    }
}
