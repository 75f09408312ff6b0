package hms.model.met.radiation.longwave;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hec.heclib.util.HecDouble;
import hms.model.Parameter;
import hms.ParameterValue;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.DewPointProvider;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetDataField;
import hms.model.met.MetGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.HecTimeConverter;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for the Longwave modules. To obtain an instance, call the
 * <code>create</code> method.
 */
public abstract class LongwaveRadiationController extends MetGroup
implements DewPointProvider {
 private static final Logger log = Logger.getLogger(LongwaveRadiationController.class.getName());

 LongwaveRadiationController(MeteorologicModel model) {
  super(model);
 }

 /** Creates a LongwaveRadiationController from another one. */
 LongwaveRadiationController(LongwaveRadiationController s, MeteorologicModel mmodel) {
  super(mmodel);
  // Only the last-modified time is taken from the source controller.
  setLastModifiedTime(s.getLastModifiedTime());
 }

 /** Creates a controller for longwave calculations. */
 public static LongwaveRadiationController create(LongwaveMethod method, MeteorologicModel controller) {
  LongwaveRadiationController dlg;
  switch (method) {
  case NO_LONGWAVE:
   dlg = new NoLongwaveController(controller);
   break;
  case FAO_56_LONGWAVE:
   dlg = new FaoLongwaveMethod(controller);
   break;
  case SHAPIRO_LONGWAVE:
   dlg = new ShapiroLongwaveController(controller);
   break;
  case GAGE_LONGWAVE:
   dlg = new GageLongwaveController(controller);
   break;
  case GRID_LONGWAVE:
   dlg = new LongwaveGrid(controller);
   break;
  case SATTERLUND:
   dlg = new SatterlundLongwaveController(controller);
   break;
  case INTERPOLATED_LONGWAVE:
   dlg = new InterpolatedLongwaveController(controller);
   break;
  case STEFAN_BOLTZMANN_LONGWAVE:
   dlg = new StefanBoltzmannLongwaveController(controller);
   break;
  // An unknown method falls back to no longwave and reports error 20378 naming it, instead of
  // failing.
  default:
   dlg = new NoLongwaveController(controller);
   ErrorProcessor.notifyError(20378, new Object[] {method.toString()},
    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
  }
  return dlg;
 }

 /**
  * Builds a controller of the same method for another met model. Unlike create, an unknown method
  * throws IllegalArgumentException.
  */
 public static LongwaveRadiationController convert(LongwaveRadiationController s,
  MeteorologicModel model) {
  LongwaveMethod method = s.getMethod();
  LongwaveRadiationController dlg;
  switch (method) {


  case NO_LONGWAVE:
   dlg = new NoLongwaveController(s, model);
   break;
  case FAO_56_LONGWAVE:
   // Some cases cast the source to its concrete class; a source whose getMethod disagrees with its
   // class throws ClassCastException.
   dlg = new FaoLongwaveMethod((FaoLongwaveMethod) s, model);
   break;
  case SHAPIRO_LONGWAVE:
   dlg = new ShapiroLongwaveController(s, model);
   break;
  case GAGE_LONGWAVE:
   dlg = new GageLongwaveController(s, model);
   break;
  case GRID_LONGWAVE:
   dlg = new LongwaveGrid((LongwaveGrid) s, model);
   break;


  case SATTERLUND:
   dlg = new SatterlundLongwaveController((SatterlundLongwaveController) s, model);
   break;
  case INTERPOLATED_LONGWAVE:
   // The interpolated variant is rebuilt from the source's interpolator.
   GridInterpolator gridFactor = ((InterpolatedLongwaveController) s).getSource();
   dlg = new InterpolatedLongwaveController(gridFactor, s, model);
   break;

  case STEFAN_BOLTZMANN_LONGWAVE:
   dlg = new StefanBoltzmannLongwaveController((StefanBoltzmannLongwaveController) s, model);
   break;
  default:
   throw new IllegalArgumentException("Radiation method = " + method);
  }
  return dlg;
 }

 @Override
 public final Measure getDataSource() {
  return Measure.LONGWAVE_RADIATION;
 }

 @Override
 public boolean dispose() {
  // Disposability depends only on the method, not on this instance.
  return getMethod().isDisposable();
 }

 @Override
 public boolean isFinished() {
  // A controller counts as finished exactly when its method is not disposable.
  return !dispose();
 }

 public abstract LongwaveMethod getMethod();

 public void attachTo(Collection<MetRecord> recs) {
  for (MetRecord rec: recs)
   rec.attachController(this);
 }

 /**
  * Creates a new element for this controller.
  */
 public abstract LongwaveRadiationBase createElement(
  MetRecord record);

 /**
  * Creates a copy of an element for this controller.
  */
 public abstract LongwaveRadiationBase copyElement(
  LongwaveRadiationBase src, MetRecord controller);

 /**
  * Disabled unless a subclass overrides this.
  */
 public boolean isEnabled() {return false;}

 /**
  * Checks the method's requirements against the met model and counts
  * the errors of the given records.
  * @param datasets The records to inspect.
  * @return The number of errors found.
  */
 public int validate(List<? extends MetRecord> datasets) {
  int count = 0;
  Object[] param = {getMethod().getDisplayName()};
  // Missing temperature or shortwave input counts as an error; missing dew point only posts a note
  // and adds nothing.
  if (usesTemperature() && this.getModel().getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE)) {
   postMessage(21851, param,
    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
   ++count;
  }
  if (usesDewPoint() && this.getModel().getDewPointMethod().equals(DewPointMethod.NO_DEW_POINT)) {
   postMessage(21852, new Object[] {}, ErrorLevel.NOTE,
    ErrorDestination.DISPLAYLIST);
  }
  if (usesShortwave() && this.getModel().getShortwaveMethod().equals(ShortwaveMethodType.NO_SHORTWAVE)) {
   postMessage(21853, param,
    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
   ++count;
  }
  // Each record's element adds its item count to the total; an empty list adds nothing.
  for (MetRecord bmm : datasets) {
   count += bmm.getLongwaveRadiation().getItemCount();
  }
  return count;

 }

 /**
  * The units of work the method adds to a run's progress for the elements; none here.
  *
  * @param elements the basin elements of the run
  * @return the units of work
  */
 public int countRecords(List <BasinElement> elements) {
  return 0;
 }

 /**
  * @param records the records of the run
  * @return the errors of the method and the records; see validate
  */
 public int countWarnings(List<? extends MetRecord> records) {
  return validate(records);
 }

 /**
  * Brings the records of a run to this method: a record that lacks an element gets one, and the
  * elements are then reset for the run.
  *
  * @param stations the records of the run
  */
 @Override
 public void refreshBasins(List<MetStation> stations) {
  super.refreshBasins(stations);
  updateElements(stations);
 }

 /**
  * Computes the records' longwave radiation for a run; see computeLongwave.
  *
  * @param records the records of the run
  * @param suffix the part of the records' output pathname
  * @param measures the measures that were updated
  */
 public void updateFromBasins(List<? extends MetRecord> records, String suffix, Set<Measure> measures) {
  // The records hold the run's window only from now on; each element's series takes it and the
  // basin's unit system before it is filled, as the shortwave elements do.
  for (MetRecord record : records) {
   LongwaveRadiationBase element = record.getLongwaveRadiation();
   element.setWindow(record.getTimeWindow().getStart(), record.getTimeWindow().getEnd(), record.getTimeWindow().getInterval());
   element.getSeries().setOutputUnitSystem(record.getBasinElement().getUnitSystem());
  }
  computeLongwave(records, suffix, measures);
 }

 /**
  * @param element the element
  * @param step the time step
  * @return the longwave radiation of the step; see computeValue
  */
 public double getValue(SpatialElement element, TimeStep step) {
  return computeValue(element, step);
 }

 /**
  * Sets the time step of the method's computation; nothing is kept by default.
  *
  * @param minutes the time step, in minutes
  */
 public void setTimeStep(int minutes) {
  // no time step is kept
 }

 /**
  * @return true when the method computes from parameters of its own; false by default
  */
 public boolean isSupported() {
  return false;
 }

 @Override
 public boolean getParent() {
  // Methods that compute longwave from formulas of their own answer true.
  return false;
 }

 /**
  * Called when a parameter of the method changed, for example an angle it holds; nothing by
  * default.
  */
 public void notifyObservers() {
  // no observers by default
 }

 /**
  * Called by an angle of the method when its value changed; see notifyObservers.
  */
 public void angleChanged() {
  notifyObservers();
 }

 /**
  * @return true when the method computes from air temperature
  */
 protected boolean usesTemperature() {
  return latestDataTime().contains(Measure.AIR_TEMPERATURE);
 }

 /**
  * @return true when the method computes from the dew point
  */
 protected boolean usesDewPoint() {
  return latestDataTime().contains(Measure.DEW_POINT);
 }

 /**
  * @return true when the method computes from shortwave radiation
  */
 protected boolean usesShortwave() {
  return latestDataTime().contains(Measure.SHORTWAVE_RADIATION);
 }

 /**
  * Resets the elements of the given records.
  *
  * @param records The records whose elements are reset.
  */
 public void updateElements(List<? extends MetRecord> records) {
  for (MetRecord lw: records)
   lw.getLongwaveRadiation().reset();
 }

 /** Computes longwave radiation for the given records. */
 public abstract void computeLongwave(
  List<? extends MetRecord> elements, String suffix,
  Set<Measure> expectedMeasures);

 /**
  * Value handed to new elements, taken from the met model.
  */
 public int getElementCount() {
  // The value handed on is the model's unit system.
  return getModel().getUnitSystem();
 }

 /**
  * Computes a longwave value for the specified time interval.
  * @param basin Basin to calculate longwave for.
  * @param tw The time window to calculate longwave for.
  */
 public abstract double computeValue(SpatialElement basin, TimeStep tw);

 LongwaveRadiationBase findElement(String basinName) {
  MetRecord bmm =getModel().findBasinModel(basinName);
  // Null when the model has no record for the basin name.
  if (bmm != null)
   return bmm.getLongwaveRadiation();
  return null;
 }

 @Override
 public void collectItems2(DataChangeSet el) {
  for (MetComponent component : this.getModel().getLongwaveSeries())
   component.collectItems2(el);
 }

 @Override public ZonedDateTime computeTime(List<?> items) {
  // Starts at DateTimes.minDateTime, so an empty list returns that value.
  ZonedDateTime result = DateTimes.minDateTime;
  for (Object record: items) {
   // Items that are not MetRecord or have a null element or time are logged and skipped.
   try {
    LongwaveRadiationBase el =  ((MetRecord) record).getLongwaveRadiation();
    ZonedDateTime t = el.getStartTime();
    // Keeps the latest of all start and end times.
    if (result.isBefore(t))
     result = t;
    t = el.getEndTime();
    if (result.isBefore(t))
     result = t;
   } catch (NullPointerException | ClassCastException ex) {
    log.log(Level.WARNING, ex, ex::getMessage);
   }
  }
  return result;
 }


 /**
  * @param source The compute run.
  * @param actual The components to check.
  * @return <code>true</code> if every record of the components exists
  * in the DSS file for the run window, <code>false</code> otherwise.
  */
 @Override
 public boolean matches(AbstractComputeRun source,
 List<MetComponent> actual) {
  int interval = source.getInterval();
  HecTime run_start = HecTimeConverter.localToHecTime(source.getStartTime());
  // The first expected record lies one interval after the run start; interval is in minutes.
  // Example: start 00:00 with interval 60 gives 01:00 as the first time.
  run_start.addMinutes(interval);
  HecTime run_end = HecTimeConverter.localToHecTime(source.getEndTime());
  String dataFile = getModel().getDssPath();
  HecDataManager dm = new HecDataManager(dataFile);
  try {
  DssPathnameBuilder dspb = new DssPathnameBuilder(
   dm.getDssFileVersion());
  boolean rv = true;
  // With no components the result is true.
  for (MetComponent bmr : actual) {
   String path = ((LongwaveRadiationBase) bmr).getSeries()
    .getPathname();
   // Parts A, B, C and F come from the stored pathname; the interval is replaced by the run's.
   DSSPathname dpn = new DSSPathname(path);
   dspb.setAPart(dpn.aPart());
   dspb.setBPart(dpn.bPart());
   dspb.setCPart(dpn.cPart());
   dspb.setFPart(dpn.fPart());
   dspb.setInterval(interval);
   for (String pn : dspb.buildPathnames(run_start, run_end)) {
    // The first missing record ends both loops with false.
    if (!dm.recordExists(pn)) {
     rv = false;
     break;
    }
   }
   if (!rv) break;
  }
  return rv;
  } finally {
   dm.done();
  }
 }

 public abstract void markEndRecord(List<ParameterLine> props);

 /**
  * Builds a controller of the same method for another met model; see convert.
  *
  * @param s the controller to copy
  * @param model the met model of the copy
  * @return the copy
  */
 public static LongwaveRadiationController copy(LongwaveRadiationController s, MeteorologicModel model) {
  return convert(s, model);
 }

 /**
  * Writes the method's block; see writeParameters.
  *
  * @param out the writer
  * @return zero on success
  */
 public int writeReport(PrintWriter out) {
  return writeParameters(out);
 }

 /** Writes the parameter configuration. */
 public int writeParameters(PrintWriter out) {
  out.println();
  out.println(
   "Longwave Radiation Method Parameters: " + getMethod().toString());
  // Returns 0 whatever was written.
  super.writeModifiedInfo(out);
  return 0;
 }

 @Override
 protected MetDataField[] interpolate3(SpatialElement[] elements, TimeStep tw) {
  double[] values = new double[elements.length];
  // One value per element, in element order, each computed by the subclass for the same time step.
  for (int i=0; i<elements.length; ++i)
   values[i] = computeValue(elements[i], tw);

  return new MetDataField[] {
   new MetDataField(values, SubbasinCell::setLongwaveRadiation)};
 }


 private List<MetComponent> longwaveComponents() {
  return getModel().getComponents(getDataSource());
 }

 @Override public void touch() {
  // Inactive controllers do nothing; active ones also touch every longwave component of the model.
  if (isActive()) {
   super.touch();
   longwaveComponents().forEach(MetComponent::touch);
  }
 }



 /**
  * Reads the method's block; see markEndRecord.
  *
  * @param lines the lines of the block
  */
 public void loadParameters(List<ParameterLine> lines)
 {
  markEndRecord(lines);
 }


 /**
  * Sets a parameter of the method; see checkValue.
  *
  * @param parameter the parameter
  * @param value the new value
  * @return the result of checkValue
  */
 public int setValue(Parameter<?> parameter, HecDouble value)
 {
  return checkValue(parameter, value);
 }


 /**
  * @param parameter the parameter
  * @return the value of the parameter; see getValue2
  */
 public ParameterValue getParameterValue(Parameter<?> parameter)
 {
  return getValue2(parameter);
 }
}
