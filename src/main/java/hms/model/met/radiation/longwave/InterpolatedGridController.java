package hms.model.met.radiation.longwave;

import hms.model.data.grid.GridData2;
import hms.model.met.MeteorologicModel;

class InterpolatedGridController extends LongwaveGrid {
 final InterpolatedLongwaveController interpolated;

 InterpolatedGridController(InterpolatedLongwaveController controller, MeteorologicModel model) {
  super(model);
  interpolated = controller;
 }

 /**
  * Grid data is the interpolated controller's output spec, read on each call.
  */
 @Override
 GridData2 getGridData() {
  return interpolated.getOutputSpec();
 }

}
