/*
 * Gage-based delegate of an InterpolatedLongwaveController for records that are not grids;
 * computing means initializing each changed record's gage element for the run.
 */
package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Used by an InterpolatedLongwaveController when the records to
 * interpolate are not grids.
 */
class NonInterpolatedLongwaveController extends GageLongwaveController {

 NonInterpolatedLongwaveController(MeteorologicModel model) {
  super(model);
 }

 @Override public void computeLongwave(
   List<? extends MetRecord> elements,
   String suffix, Set<Measure> expectedMeasures) {
  AbstractComputeRun cr = getComputeRun();
  ZonedDateTime startTime = cr.getSimStart();
  // The whole pass is skipped when the simulation starts after every record's last modification.
  if (startTime != null && startTime.isAfter(computeLastModifiedTime(elements)))
   return; // Recompute not necessary

  // One list is reused to test each record alone, so unchanged records are skipped.
  List<MetRecord> one  = new ArrayList<>();
  for (MetRecord el: elements) {
   one.clear();
   one.add(el);
   if (startTime != null && startTime.isAfter(computeLastModifiedTime(one)))
    continue;
   InterpolatedLongwaveElement wrapper =
    (InterpolatedLongwaveElement) el.getLongwaveRadiation();
   // For non-grid records the wrapper's delegate is an ArrayLongwaveElement, which is a
   // LongwaveGage.
   LongwaveGage lw = (LongwaveGage) wrapper.delegate();
   lw.initialize(cr);
   Thread.yield();
  }
 }


}
