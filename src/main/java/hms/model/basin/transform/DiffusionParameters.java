package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class DiffusionParameters extends TransformElement {
    public DiffusionParameters(Subbasin s) { super(s); }
}
