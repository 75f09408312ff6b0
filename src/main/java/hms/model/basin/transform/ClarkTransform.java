package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class ClarkTransform extends TransformElement {
    public ClarkTransform(Subbasin s) { super(s); }
}
