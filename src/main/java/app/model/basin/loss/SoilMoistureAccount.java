package app.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class SoilMoistureAccount extends BasinElement implements AccountState {
    public SoilMoistureAccount(Subbasin s) { super(s); }
    public SoilMoistureAccount(SoilMoistureAccount src, Subbasin s) { super(src, s); }
}
