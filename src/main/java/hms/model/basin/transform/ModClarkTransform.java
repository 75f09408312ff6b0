package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class ModClarkTransform extends TransformElement {
    public ModClarkTransform(Subbasin s) { super(s); }
}
