package app.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class GriddedSoilMoistureInput extends BasinElement {
    public GriddedSoilMoistureInput(Subbasin s) { super(s); }
    public GriddedSoilMoistureInput(GriddedSoilMoistureInput src, Subbasin s) { super(src, s); }
}
