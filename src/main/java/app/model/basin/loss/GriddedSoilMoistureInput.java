package app.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The gridded soil moisture accounting loss method: the soil and groundwater layers of each grid
 * cell of the subbasin, given by grids.
 */
public class GriddedSoilMoistureInput extends BasinElement {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedSoilMoistureInput(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedSoilMoistureInput(GriddedSoilMoistureInput source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT;
    }
}
