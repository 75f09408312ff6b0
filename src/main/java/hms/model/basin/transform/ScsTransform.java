package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class ScsTransform extends TransformElement {
    public ScsTransform(Subbasin s) { super(s); }
}
