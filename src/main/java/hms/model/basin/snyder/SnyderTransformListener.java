package hms.model.basin.snyder;

import hms.model.basin.Subbasin;

/** TODO */
public class SnyderTransformListener {
}
