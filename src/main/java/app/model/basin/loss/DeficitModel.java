package app.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class DeficitModel extends BasinElement {
    public DeficitModel(Subbasin s) { super(s); }
    public DeficitModel(DeficitModel src, Subbasin s) { super(src, s); }
}
