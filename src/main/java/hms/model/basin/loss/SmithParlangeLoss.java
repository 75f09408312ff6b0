package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class SmithParlangeLoss extends app.model.basin.loss.BasinElement implements app.model.basin.loss.AccountState {
    public SmithParlangeLoss(Subbasin s) { super(s); }
    public SmithParlangeLoss(SmithParlangeLoss src, Subbasin s) { super(src, s); }
}
