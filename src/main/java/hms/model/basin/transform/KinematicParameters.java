package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class KinematicParameters extends TransformElement {
    public KinematicParameters(Subbasin s) { super(s); }
}
