package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class TabularTransform extends TransformElement {
    public TabularTransform(Subbasin s) { super(s); }
}
