package app.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class LossOutputs extends BasinElement implements AccountState {
    public LossOutputs(Subbasin s) { super(s); }
    public LossOutputs(LossOutputs src, Subbasin s) { super(src, s); }
}
