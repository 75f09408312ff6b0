/*
 * Longwave gage element whose values live in memory; InterpolatedLongwaveElement sizes and fills
 * the values array, and findGage serves them as a radiation gage.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetRecord;
import hms.model.met.interp.InterpolatedGage;

class ArrayLongwaveElement extends LongwaveGage {
 final doubleArrayContainer values = new doubleArrayContainer();

 ArrayLongwaveElement(MetRecord controller, int unitSystem) {
  super(controller, unitSystem);
 }

 ArrayLongwaveElement(ArrayLongwaveElement s, MetRecord controller) {
  super(s, controller);
 }

 /**
  * The name is ignored, and each call wraps the same values array and this element's series in a
  * new gage.
  */
 @Override SeriesSource findGage(String str) {
  return new InterpolatedGage(values, GageType.RADIATION, getSeries());
 }

}
