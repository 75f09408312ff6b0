package app.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The gridded deficit and constant loss method: the initial deficit, maximum deficit, constant rate and
 * percent impervious of each grid cell of the subbasin, given by grids.
 */
public class DeficitModel extends BasinElement {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public DeficitModel(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public DeficitModel(DeficitModel source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_DEFICIT_CONSTANT;
    }
}
