package app.model.basin.loss;

import hms.model.basin.Subbasin;

/**
 * The soil moisture accounting loss method: a soil layer with a tension zone and up to two
 * groundwater layers, which take, hold and drain the precipitation that reaches the soil.
 */
public class SoilMoistureAccount extends BasinElement implements AccountState {
    /**
     * @param subbasin the subbasin, or null for a template
     */
    public SoilMoistureAccount(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public SoilMoistureAccount(SoilMoistureAccount source, Subbasin subbasin) {
        super(source, subbasin);
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.SOIL_MOISTURE_ACCOUNT;
    }
}
