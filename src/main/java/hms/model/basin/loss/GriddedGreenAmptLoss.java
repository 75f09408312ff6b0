package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class GriddedGreenAmptLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    public GriddedGreenAmptLoss(Subbasin s) { super(s); }
    public GriddedGreenAmptLoss(GriddedGreenAmptLoss src, Subbasin s) { super(src, s); }
}
