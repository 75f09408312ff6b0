package hms.model.met.evapotranspiration;

import hms.model.met.MeteorologicModel;

/**
 * The Hargreaves method chosen as the gridded method: the same computation, for models whose
 * subbasins are divided into grid cells.
 */
public class GriddedHargreavesMethod extends HargreavesMethod {

    /**
     * @param model the owning model
     */
    GriddedHargreavesMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    GriddedHargreavesMethod(GriddedHargreavesMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getMethodType() {
        return EvapotranspirationKind.GRIDDED_HARGREAVES;
    }
}
