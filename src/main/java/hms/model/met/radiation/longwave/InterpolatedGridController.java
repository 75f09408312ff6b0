/*
 * Grid longwave controller that serves as an InterpolatedLongwaveController's delegate when
 * records are grids; its grid data is that controller's output spec.
 */
package hms.model.met.radiation.longwave;

import hms.model.data.grid.GridDataSet;
import hms.model.met.MeteorologicModel;

class InterpolatedGridController extends LongwaveGrid {
 final InterpolatedLongwaveController interpolated;

 InterpolatedGridController(InterpolatedLongwaveController controller, MeteorologicModel model) {
  super(model);
  interpolated = controller;
 }

 @Override
 GridDataSet getGridData() {
  return interpolated.getOutputSpec();
 }

}
