package hms.model.basin.snyder;

import hms.model.basin.Subbasin;

/** TODO */
public class SnyderTransform extends hms.model.basin.transform.TransformElement {
    public SnyderTransform(Subbasin s) { super(s); }
}
