package hms.model.basin.snow;

import hms.model.basin.Subbasin;

/**
 * The gridded energy budget snow: the energy budget snow over the subbasin's cells, computed with
 * the subbasin's values.
 */
public class GriddedEnergyBudget extends EnergyBudgetSnow {

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public GriddedEnergyBudget(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SnowMethod getSnowMethod() {
        return SnowMethod.GRIDDED_ENERGY_BUDGET;
    }
}
