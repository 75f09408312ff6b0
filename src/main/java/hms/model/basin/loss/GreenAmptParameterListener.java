package hms.model.basin.loss;

import hms.model.basin.Subbasin;

/** TODO */
public class GreenAmptParameterListener {
}
