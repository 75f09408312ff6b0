package hms.model.met.radiation.longwave;

import hms.model.data.ManagedTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.interp.InterpolationTarget;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Interpolated longwave element that delegates to either a gage-based
 * or a grid-based longwave element.
 */
public class InterpolatedLongwaveElement
 extends LongwaveRadiationBase
 implements InterpolationTarget {

 /**
  * Set by setInterpolated or by the copy constructor. It is null until then, and isReady reports
  * false while it is null.
  */
 private LongwaveRadiationBase delegate;
 /**
  * Record and window are kept here so setInterpolated can replay them onto a newly created
  * delegate.
  */
 private String pathPartA = null, pathPartB = null, path = null;
 private LocalDateTime startTime =  null;
 private LocalDateTime endTime   = null;
 private int timeStep = 0;
 private Boolean enabled = null;

 public InterpolatedLongwaveElement(
  MetRecord controller, int unitSystem) {
  super(controller, unitSystem);
 }

 public InterpolatedLongwaveElement(MetComponent el,
  MetRecord controller) {
  super(el, controller);
  // From any other element type the delegate stays null.
  if (el instanceof InterpolatedLongwaveElement) {
   InterpolatedLongwaveElement other = (InterpolatedLongwaveElement) el;
   LongwaveRadiationBase d = other.delegate;
   if (d != null) {
    // Any delegate that is not an ArrayLongwaveElement is rebuilt as a LongwaveGridElement.
    if (d instanceof ArrayLongwaveElement)
     delegate = new ArrayLongwaveElement(
      (ArrayLongwaveElement) d, controller);
    else
     delegate = new LongwaveGridElement(d, controller);
   }
  }
 }

 LongwaveRadiationBase delegate() {return delegate;}

 @Override
 public LongwaveMethod getMethodType() {
  return LongwaveMethod.INTERPOLATED_LONGWAVE;
 }

 @Override
 public void initialize(
  AbstractComputeRun run) {
  // Needs a delegate, so setInterpolated or a copy must come first.
  delegate.initialize(run);
 }

 @Override
 public void setEnabled(boolean tf) {
  enabled = tf;
  if (delegate != null)
   delegate.setEnabled(tf);
 }

 @Override
 public boolean isReady() {
  return delegate != null && delegate.isReady();
 }

 @Override
 public void readProperties(List<ParameterLine> props) {
  // This class will read no properties.
 }

 @Override
 public int writeModifiedInfo2(PrintWriter log) {
  // Nothing is written here.
  return 0;
 }

 @Override
 public Collection<? extends Measure> getRequiredTypes() {
  return Collections.emptySet();
 }

 /**
  * Replaces the delegate. If <code>tf</code> is true, the delegate is a
  * LongwaveGridElement, else an ArrayLongwaveElement. The stored record
  * and window settings are then applied to the new delegate.
  *
  * @param tf True if the records to interpolate are grids.
  */
 public void setInterpolated(boolean tf) {
  if (tf) {
   delegate = new LongwaveGridElement(getParent(), getOrder());
   delegate.setLastModifiedTime(getLastModifiedTime2());
  }
  else
   delegate = new ArrayLongwaveElement(getParent(), getOrder());

  delegate.setLastModifiedTime(getLastModifiedTime2());
  // Replays a record given to addRecord before this delegate existed.
  if (pathPartA != null)
   delegate.addRecord(pathPartA, pathPartB, path);

  // Replays the window in the same way; it is skipped while setWindow has not been called.
  if (startTime != null)
   delegate.setWindow(startTime, endTime, timeStep);

  if (enabled != null)
   delegate.setEnabled(enabled);
 }

 @Override
 public void setValue(int slot, float value) {
  // Slot writes only reach an array delegate; with a grid or null delegate they are ignored.
  if (delegate instanceof ArrayLongwaveElement)
   ((ArrayLongwaveElement) delegate).values.set(slot, value);
 }

 /** Resizes the values array. */
 @Override
 public void setExpectedCount(int size) {
  // Resizing, like slot writes, only reaches an array delegate.
  if (delegate instanceof ArrayLongwaveElement)
   ((ArrayLongwaveElement) delegate).values.setSize(size);
 }

 @Override
 public void addRecord(String pathPartA, String pathPartB, String path) {
  this.pathPartA = pathPartA;
  this.pathPartB = pathPartB;
  this.path = path;
  if (delegate != null)
   delegate.addRecord(pathPartA, pathPartB, path);
 }

 @Override
 public  ManagedTimeSeries getSeries() {
  // Without a delegate the element's own series is returned.
  return delegate != null
   ? delegate.getSeries()
   : super.getSeries();
 }

 @Override
 public void setWindow(LocalDateTime startTime,
  LocalDateTime endTime, int timeStep) {
  this.startTime = startTime;
  this.endTime = endTime;
  this.timeStep = timeStep;
  if (delegate != null)
   delegate.setWindow(startTime, endTime, timeStep);
 }

}
