package hms.model.basin.transform;

import hms.model.basin.Subbasin;

/** TODO */
public class KinematicChannel {
}
