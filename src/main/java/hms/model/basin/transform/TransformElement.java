package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public abstract class TransformElement {
    public TransformElement(Subbasin s) {}
}
