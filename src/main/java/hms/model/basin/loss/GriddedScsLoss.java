package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class GriddedScsLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    public GriddedScsLoss(Subbasin s) { super(s); }
    public GriddedScsLoss(GriddedScsLoss src, Subbasin s) { super(src, s); }
}
