package hms.model.met.evapotranspiration;

import hms.model.met.MeteorologicModel;

/**
 * The Hamon method chosen as the gridded method: the same computation, for models whose subbasins
 * are divided into grid cells.
 */
public class GriddedHamonMethod extends HamonMethod {

    /**
     * @param model the owning model
     */
    GriddedHamonMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    GriddedHamonMethod(GriddedHamonMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getMethodType() {
        return EvapotranspirationKind.GRIDDED_HAMON;
    }
}
