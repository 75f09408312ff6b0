package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class SGraphTransform extends TransformElement {
    public SGraphTransform(Subbasin s) { super(s); }
}
