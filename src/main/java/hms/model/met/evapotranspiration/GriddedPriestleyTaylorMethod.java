package hms.model.met.evapotranspiration;

import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

/**
 * The Priestley-Taylor method computed for each grid cell of the subbasins; a subbasin's depth is
 * the weighted average of its cells', each with the subbasin's coefficient.
 */
public class GriddedPriestleyTaylorMethod extends PriestleyTaylorMethod {

    /**
     * @param model the owning model
     */
    GriddedPriestleyTaylorMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    GriddedPriestleyTaylorMethod(GriddedPriestleyTaylorMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.GRIDDED_PRIESTLEY_TAYLOR;
    }

    @Override
    public BaseEtMethod createComponent(MetStation model) {
        return new GriddedEvapotranspiration(nextComponentIndex(), model, this);
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return new GriddedEvapotranspiration((GriddedEvapotranspiration) component, model, this);
    }
}
