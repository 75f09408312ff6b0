package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public abstract class UnitgraphTransform extends TransformElement {
    public UnitgraphTransform(Subbasin s) { super(s); }
}
