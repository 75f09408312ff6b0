package hms.gui.loss.components;

import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.SmaParameter;

import java.util.List;

/**
 * Editor rows for the gridded soil moisture accounting method: its percent impervious and the
 * names of the grids that hold the soil and groundwater layer parameters.
 */
class GriddedSoilMoistureComponents extends ParameterRowsComponents {

    /**
     * @param lossRate the method edited
     */
    GriddedSoilMoistureComponents(GriddedSoilMoistureAccount lossRate) {
        super(lossRate, List.of(SmaParameter.SOIL_STORAGE_CAPACITY, SmaParameter.SOIL_INFILTRATION_RATE,
                SmaParameter.SOIL_TENSION_CAPACITY, SmaParameter.SOIL_PERC_RATE,
                SmaParameter.GW1_STORAGE_CAPACITY, SmaParameter.GW1_ROUTE_COEFF, SmaParameter.GW1_PERC_RATE,
                SmaParameter.GW2_STORAGE_CAPACITY, SmaParameter.GW2_ROUTE_COEFF, SmaParameter.GW2_PERC_RATE));
    }
}
