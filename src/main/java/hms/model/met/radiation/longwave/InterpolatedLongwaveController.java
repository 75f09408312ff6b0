/*
 * Longwave method that interpolates radiation through a GridInterpolator and hands the per-record
 * computation to a delegate controller. updateElements must run before a compute. It picks a grid
 * or gage delegate, switches each record's InterpolatedLongwaveElement to a matching delegate and
 * checks whether stored interpolation results can be reused. computeLongwave then interpolates
 * unless they were reused and calls the delegate. The delegate stays null until updateElements, so
 * computeValue, computeLongwave and getGridInfo rely on that call having been made.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.grid.GridInfo;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.SeriesType;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.interp.InterpolationSettings;
import hms.model.met.interp.InterpolationTarget;
import hms.model.met.interp.MetInterpolation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class InterpolatedLongwaveController extends LongwaveRadiationController
 implements MetInterpolation {

 private final GridInterpolator longwaveFactor;
 private final DataReference dataDefinition;
 private LongwaveRadiationController delegate;
 /**
  * Holds the result of canReuse from the last updateElements; true skips interpolation in
  * computeLongwave and is required by matches.
  */
 private boolean interpolationApplied = false;

 public InterpolatedLongwaveController(MeteorologicModel model) {
  super(model);
  longwaveFactor = new GridInterpolator(GageType.RADIATION);
  // The output record is located at the model's DSS file and this controller's DSS path.
  dataDefinition = createDataDefinition(
   RecordLocation.of(model.getDssPath(), getDssPath()));
 }

 private static DataReference createDataDefinition(RecordLocation source) {
  DataReference d = DataReference.create("INTERPOLATED_LongwaveRadiation",
   DataType.RADIATION);
  d.addSource(source);
  return d;
 }

 @Override
 public Set<Measure> latestDataTime() {
  // With no delegate, no measures are reported, so the base validate raises no temperature, dew
  // point or shortwave errors.
  return delegate != null
   ? delegate.latestDataTime()
   : Collections.emptySet();
 }

 InterpolatedLongwaveController(GridInterpolator gridFactor,
 LongwaveRadiationController basicRadiation, MeteorologicModel mmodel) {
  super(basicRadiation, mmodel);
  // The copy gets its own interpolator built from the source's; the delegate is not copied and is
  // set again by updateElements.
  this.longwaveFactor = new GridInterpolator(gridFactor);
  dataDefinition = createDataDefinition(
   RecordLocation.of(mmodel.getDssPath(), getDssPath()));
 }

 @Override
 public void setTimeStep(int minutes) {
  if (delegate != null) delegate.setTimeStep(minutes);
 }


 @Override public void collectItems(DataChangeSet el) {
  addSources(el);
 }

 @Override public int validate(List<? extends MetRecord> datasets) {
  int count = super.validate(datasets);

  // Interpolation input errors from validateInputs are added to the base method checks.
  return count + validateInputs(getModel(), datasets);
 }

 @Override public void collectItems2(DataChangeSet el) {
  addSources(el);
  super.collectItems2(el);
 }

 @Override public boolean isSupported() {return false;}
 @Override public GridInterpolator getSource() {
  return longwaveFactor;
 }

 @Override public GageType getUnitsType() {
  return GageType.RADIATION;
 }

 @Override public SeriesType getVariable() {
  return SeriesType.LONG_WAVE_RADIATION;
 }

 public GridDataSet getOutputSpec() {
  return dataDefinition.getSpec();
 }

 @Override
 public LongwaveMethod getMethod() {
  return LongwaveMethod.INTERPOLATED_LONGWAVE;
 }

 @Override
 public LongwaveRadiationBase createElement(MetRecord controller) {
  LongwaveRadiationBase el = new InterpolatedLongwaveElement(
   controller, getElementCount());
  el.setLastModifiedTime(getLastModifiedTime());
  return el;
 }

 @Override
 public LongwaveRadiationBase copyElement(LongwaveRadiationBase s,
 MetRecord controller) {
  return new InterpolatedLongwaveElement(s, controller);
 }

 @Override
 public void computeLongwave(List<? extends MetRecord> elements,
 String suffix, Set<Measure> expectedMeasures) {
  // Pre-existing data, don't recompute
  ZonedDateTime startTime = getComputeRun().getSimStart();
  // If the simulation starts after the records' latest modification time, the stored results stand
  // and nothing is interpolated or delegated.
  if (startTime != null && startTime.isAfter(computeLastModifiedTime(elements)))
   return;
  if (!interpolationApplied) {
   longwaveFactor.interpolate(getComputeRun());
  }
  if (!getComputeRun().consumeNotify())
   delegate.computeLongwave(elements, suffix, expectedMeasures);
 }

 @Override
 public double computeValue(SpatialElement basin, TimeStep tw) {
  return delegate.computeValue(basin, tw);
 }

 @Override
 public void markEndRecord(List<ParameterLine> props) {
  // The same property lines feed both the base properties and the interpolation settings, which
  // take this controller's modification time.
  applyProperties(props);

  // Parse the interpolation settings and mark the end line as done
  InterpolationSettings settings =  InterpolationSettings.fromLines(props);
  addEntry(settings);
  settings.setLastModifiedTime(getLastModifiedTime());

  // Every unfinished "End" line, matched without regard to case, is marked done so later readers
  // skip it.
  for (ParameterLine line: props)
   if (!line.done)
    if (line.key.equalsIgnoreCase("End"))
     line.done = true;
 }

 @Override public int writeParameters(PrintWriter out) {
  super.writeParameters(out);
  // The count returned is the settings writer's, and "End:" closes the block that markEndRecord
  // reads back.
  int n = getSettings().writeSettings(out);
  out.println("End:");
  return n;
 }

 @Override public int countRecords(List<BasinElement> basins) {
  // Progress work equals the interpolation steps plus the delegate's records, for example 24 steps
  // and 0 from a gage delegate gives 24.
  int basinsChanged = longwaveFactor.countSteps(getComputeRun());
  if (delegate != null)
   basinsChanged += delegate.countRecords(basins);

  return basinsChanged;
 }

 @Override public boolean matches(AbstractComputeRun s,
 List<MetComponent> actual) {
  // Results match only if every DSS record exists and the stored interpolation was reused.
  return super.matches(s, actual) && interpolationApplied;
 }

 @Override
 public void updateElements(List<? extends MetRecord> records) {

  // Choose the delegate controller by whether the records to
  // interpolate are grids.
  boolean gridCells = MetInterpolation.hasGridCells(records);
  // The delegate is chosen before the elements are switched and before setTimeStep, which reaches
  // only a non-null delegate.
  setController(gridCells);
  applyInterpolation(records, gridCells);

  // Compute "factors"
  interpolationApplied = longwaveFactor.canReuse(records,
   getModel(), getDssPath(), getComputeRun(),
   createSeries(records, r -> (InterpolationTarget) r.getLongwaveRadiation()));

  if (!interpolationApplied) {
   // The time step is pushed to the delegate only when the interpolation must be redone.
   setTimeStep(getSettings().minimumInterval());
  }

  // The base reset runs last, on elements that already have their new delegates.
  super.updateElements(records);
 }

 private void applyInterpolation(
 List<? extends MetRecord> controllers,
 boolean gridCells) {
  for (MetRecord lw: controllers) {
   LongwaveRadiationBase el = lw.getLongwaveRadiation();
   // Each record must hold an InterpolatedLongwaveElement; otherwise an exception stops the loop,
   // leaving the earlier records already switched.
   if (el instanceof InterpolatedLongwaveElement)
    ((InterpolatedLongwaveElement) el).setInterpolated(gridCells);
   else
    throw new IllegalStateException(
     "ElementLongwaveRadiation in InterpolatedLongwaveRadiationController type "
     + el.getClass().getName() + " is not InterpolatedLongwaveRadiation");
  }
 }


 @Override public GridInfo getGridInfo() {
  // The interpolator's grid is preferred, and the delegate's grid is used only when the
  // interpolator has none.
  GridInfo gi = longwaveFactor.getGridInfo();
  if (gi == null)
   gi = delegate.getGridInfo();
  return gi;
 }

 @Override
 public void dispose3() {
  if (longwaveFactor != null)
   longwaveFactor.clearValues();
 }

 private void setController(boolean gridCells) {
  // A new delegate is built on every call, so any state of the previous one is discarded.
  if (gridCells)
   delegate = new InterpolatedGridController(this, getModel());
  else
   delegate = new NonInterpolatedLongwaveController(getModel());
 }

}
