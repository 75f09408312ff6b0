package hms.model.basin.snow;

import hms.model.basin.Subbasin;

/**
 * The gridded temperature index snow as the subbasin holds it; computed with the subbasin's values.
 */
public class GriddedTemperatureIndexElement extends GriddedTemperatureIndexSnow {

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public GriddedTemperatureIndexElement(Subbasin subbasin) {
        super(subbasin);
    }
}
