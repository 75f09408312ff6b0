/*
 * Routes a reservoir by taking its release from a chosen flow gage and balancing storage against
 * inflow, lateral inflow, that release and reservoir evaporation. Before a compute, prepare builds
 * a buffered reader over the gage record, resets the run counters and derives the storage and
 * discharge limits. initStorage or setStateFromValue then sets the starting storage, and routeStep
 * advances it one step at a time, writing outflow, storage and, when enabled, elevation and area
 * series. Missing gage values are filled or rejected by the run's compute state. reportWarnings
 * turns the counters gathered in routeStep into messages, and setters notify route listeners only
 * after releasing stateLock.
 */
package hms.model.basin.reservoir;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.ParameterKind;
import hms.util.ParameterLine;
import hms.model.ModelException;
import hms.model.ModelRunException;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReservoirElement;
import hms.model.forecast.MissingOutflowOption;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A storage routing method that uses an outflow hydrograph specified by the user.
 */
public class SpecifiedOutflowRoute extends BaseRoute {
  /** Logger */
  private static final Logger LOGGER = Logger.getLogger(SpecifiedOutflowRoute.class.getName());
  /**
   * Template parameters: the constructors and createParameter copy them with the element's
   * dimension rather than sharing these instances.
   */
  private static final UncertaintyParameter DEFAULT_ELEVATION_PARAM = new UncertaintyParameter(ParameterType.INITIAL_ELEVATION,
          new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
  private static final UncertaintyParameter DEFAULT_STORAGE_PARAM = new UncertaintyParameter(ParameterType.INITIAL_STORAGE,
          new ParameterValue(0.0, 1.0E8, 4, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"));
  private static final UncertaintyParameter DEFAULT_DISCHARGE_PARAM = new UncertaintyParameter(ParameterType.ALLOWABLE_DISCHARGE,
          new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
  private static final UncertaintyParameter DEFAULT_CAPACITY_PARAM = new UncertaintyParameter(ParameterType.STORAGE_CAPACITY,
          new ParameterValue(0.0, 1.0E8, 4, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"));

  /**
   * Static list of all parameters associated with this reservoir routing method.
   */
  private static final List<Parameter<?>> ALL_PARAMETERS = new ArrayList<>();

  static {
    // createParameter scans this list by name, so only these four defaults can be created by name.
    ALL_PARAMETERS.add(DEFAULT_ELEVATION_PARAM);
    ALL_PARAMETERS.add(DEFAULT_STORAGE_PARAM);
    ALL_PARAMETERS.add(DEFAULT_DISCHARGE_PARAM);
    ALL_PARAMETERS.add(DEFAULT_CAPACITY_PARAM);
  }

  /**
   * The maximum allowable discharge.
   */
  private final UncertaintyParameter allowableDischarge;

  /**
   * The maximum storage capacity.
   */
  private final UncertaintyParameter storageCapacity;
  /**
   * The name of the gage used as the outflow time series.
   */
  private String outflowGageName;

  /**
   * Live link to the record of the outflow gage; it is null when the name is empty or no flow gage
   * record was found. dispose and setOutflowGageName close it before dropping it.
   */
  private GageLink gageLink;

  /**
   * The current storage.
   */
  private double storage;

  /**
   * The average water surface elevation for the time step.
   */
  private double averageElevation;

  /**
   * Storage read from the route record.
   */
  private final ParameterValue initialStorage;

  /**
   * The reader used to read values from the outflow time series.
   */
  private BufferedTimeSeriesReader reader;

  /**
   * Steps whose computed storage fell below zero; reset in prepare and reported in reportWarnings.
   */
  private int belowMinCount;

  /**
   * Steps whose storage exceeded maxStorage without being negative, since routeStep checks the
   * below-zero case first.
   */
  private int aboveMaxCount;

  /**
   * Steps whose outflow, after any fill, was negative.
   */
  private int belowZeroCount;

  /**
   * Steps whose outflow exceeded maxOutflowLimit.
   */
  private int aboveCapacityCount;

  /**
   * Missing gage values replaced with zero through allowsZeroFill. In routeStep only the start of
   * the step counts, and initStorage counts the first value.
   */
  private int missingCount;

  /**
   * Storage capacity in cubic meters, or Double.MAX_VALUE when capacity is unspecified so that no
   * step counts as above it.
   */
  private double maxStorage;

  /**
   * Allowable discharge, or Double.MAX_VALUE when unspecified.
   */
  private double maxOutflowLimit;

  /**
   * Most recent non-missing outflow read in routeStep, used when the compute state is
   * MISSING_TO_LAST_VALID. Because the end of a step is read after its start, it holds the end
   * value whenever both are present.
   */
  private double lastValue;

  /**
   * The method used to calculate evaporation.
   */
  private ReservoirEvaporation evaporation;

  /**
   * Creates a route with no outflow gage and parameters copied from the static templates with the
   * element's dimension.
   */
  public SpecifiedOutflowRoute(ReservoirElement element,
                               ManagedTimeSeries inflow,
                               ManagedTimeSeries lateralInflow) {
    super(element, inflow, lateralInflow);
    this.outflowGageName = "";
    this.gageLink = null;
    // The first of the two curves the route reads, as an outflow structures route starts with.
    targetVariable = RoutingCurveType.ELEVATION_STORAGE;
    // Each parameter is built with the same dimension, so the per-interval sample index set in
    // setInterval applies to them all alike.
    int dim = element.getDimension();

    storageParameter = new UncertaintyParameter(DEFAULT_STORAGE_PARAM, dim);
    elevationParameter = new UncertaintyParameter(DEFAULT_ELEVATION_PARAM, dim);
    this.storageCapacity = new UncertaintyParameter(DEFAULT_CAPACITY_PARAM, dim);
    this.allowableDischarge = new UncertaintyParameter(DEFAULT_DISCHARGE_PARAM, dim);
    this.initialStorage = new ParameterValue(ParameterKind.INITIAL_STORAGE_VALUE, element.getDimension());
    // Storage starts at the sentinel that routeStep also treats as missing outflow. initStorage or
    // setStateFromValue has to assign a real storage before routeStep reads it as the prior
    // storage.
    this.storage = -3.4028234663852886E38;
    // The field is still null here, so changeEvaporation copies nothing, but it still fires the
    // evaporation notification and marks the element modified.
    this.evaporation = changeEvaporation(EvaporationType.UNSPECIFIED_EVAPORATION);
  }

  /**
   * Copies the gage name and the two limit parameters from source, opens a new gage link of its
   * own, and copies source's evaporation method. initialStorage and storage are reset rather than
   * copied.
   */
  public SpecifiedOutflowRoute(SpecifiedOutflowRoute source, ReservoirElement element,
                               ManagedTimeSeries inflow,
                               ManagedTimeSeries lateralInflow) {
    super(source, element, inflow, lateralInflow);
    this.outflowGageName = source.outflowGageName;
    this.gageLink = null;

    // The source's link is used when it has one; otherwise the record is looked up in the data
    // store by name. When neither yields a record, the copy keeps a null link.
    if (outflowGageName != null && outflowGageName.length() > 0) {
      SeriesRecord gageRecord = source.loadGageRecord(true);
      if (gageRecord != null)
        this.gageLink = new GageLink(this, gageRecord);
    }

    this.storageCapacity = new UncertaintyParameter(source.getStorageCapacity());
    this.allowableDischarge = new UncertaintyParameter(source.getAllowableDischarge());
    this.initialStorage = new ParameterValue(ParameterKind.INITIAL_STORAGE_VALUE, element.getDimension());
    this.storage = -3.4028234663852886E38;

    // replaceEvaporation builds a new instance of the same concrete type, so the copy does not
    // share evaporation state with source.
    if (source.evaporation != null)
      replaceEvaporation(source.evaporation);
    else
      this.evaporation = null;
  }

  /**
   * Returns the linked gage record. When gageLink is null the call throws NullPointerException,
   * which is caught: with recover set it falls back to a data store lookup of outflowGageName as a
   * flow gage, and otherwise it returns null.
   */
  private SeriesRecord loadGageRecord(boolean recover) {
    SeriesRecord gageRecord = null;
    try {
      gageRecord = gageLink.getRecord();
    } catch (NullPointerException npe) {
      if (recover)
        gageRecord = DataStore.getInstance().findRecord(outflowGageName, GageType.FLOW_GAGE);
    }

    return gageRecord;
  }

  /**
   * Closes and clears the gage link before the base class releases the rest.
   */
  @Override
  public synchronized void dispose() {
    if (gageLink != null) {
      gageLink.close();
      gageLink = null;
    }
    super.dispose();
  }

  /**
   * Changes the method used to calculate evaporation.
   *
   * @param type the new evaporation method
   * @return the evaporation method
   */
  private ReservoirEvaporation changeEvaporation(EvaporationType type) {
    // Notification is deferred until after stateLock is released, so listeners run without the
    // lock held.
    boolean needsUpdate = false;

    stateLock.lock();
    try {
      // Asking for the current type returns the existing instance unchanged, with no notification
      // and no modification mark.
      if (evaporation != null && evaporation.getType().equals(type))
        return evaporation;

      ReservoirEvaporation old = evaporation;

      switch (type) {
        case MONTHLY_EVAPORATION:
          evaporation = new EvaporationMethod(getElement());
          break;

        // Both types map to ConstantEvaporation, so switching between them creates a new instance
        // and notifies, even though the class stays the same.
        case UNSPECIFIED_EVAPORATION:
        case ZERO_EVAPORATION:
          evaporation = new ConstantEvaporation(getElement());
          break;
        default:
          throw new IllegalArgumentException("Unknown evaporation type: " + type);
      }

      // The new method takes over the old one's settings before the old one is released. Copying
      // after release would read from a released instance.
      if (old != null) {
        evaporation.copyFrom(old);
        old.release();
      }

      needsUpdate = true;
      return evaporation;
    } finally {
      stateLock.unlock();

      // This runs on every non-early exit, including after the early return's finally: needsUpdate
      // stays false there, so nothing fires.
      if (needsUpdate) {
        notifyEvaporationChanged();
        getElement().markModified();
      }
    }

  }

  /**
   * Replaces the evaporation model with a copy of a different instance.
   *
   * @param source the evaporation method to copy
   */
  private void replaceEvaporation(ReservoirEvaporation source) {
    // Unlike changeEvaporation, this copies a whole instance and fires no notification. That is
    // why the copy constructor uses it.
    stateLock.lock();
    try {
      if (evaporation != null) {
        evaporation.release();
        evaporation = null;
      }

      EvaporationType type = source.getType();
      // The cast relies on getType matching the concrete class: monthly types must be
      // EvaporationMethod and the other two must be ConstantEvaporation.
      switch (type) {
        case MONTHLY_EVAPORATION:
          evaporation = new EvaporationMethod((EvaporationMethod) source, getElement());
          break;

        case UNSPECIFIED_EVAPORATION:
        case ZERO_EVAPORATION:
          evaporation = new ConstantEvaporation((ConstantEvaporation) source, getElement());
          break;

        default:
          throw new IllegalArgumentException("Unknown evaporation type: " + type);
      }
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Returns true if this method uses a monthly constant evaporation rate.
   *
   * @return true if this method uses a monthly constant evaporation rate
   */
  @Override
  public boolean isMonthlyEvaporation() {
    // A null evaporation method counts as not monthly.
    stateLock.lock();
    try {
      boolean result = false;
      if (evaporation != null)
        result = evaporation.getType().equals(EvaporationType.MONTHLY_EVAPORATION);

      return result;
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Returns the evaporation method associated with this method.
   *
   * @return the evaporation method associated with this method
   */
  @Override
  public ReservoirEvaporation getEvaporation() {
    stateLock.lock();
    try {
      return evaporation;
    } finally {
      stateLock.unlock();
    }
  }

  @Override
  public OutflowMethod getRouteType() {
    return OutflowMethod.SPECIFIED_OUTFLOW;
  }

  /**
   * Applies only when source is the same route type; any other source leaves this route unchanged.
   */
  @Override
  public synchronized void copyFrom(BaseRoute source) {
    if (source != null && source.getRouteType().equals(getRouteType())) {
      super.copyFrom(source);
      SpecifiedOutflowRoute outflowMethod = (SpecifiedOutflowRoute) source;
      setOutflowGageName(outflowMethod.getOutflowGageName());
      setAllowableDischarge(outflowMethod.getAllowableDischargeValue().toHecDouble());
      setStorageCapacity(outflowMethod.getStorageCapacityValue().toHecDouble());

      // A non-monthly source always becomes ZERO_EVAPORATION here, even if it was
      // UNSPECIFIED_EVAPORATION.
      if (outflowMethod.isMonthlyEvaporation()) {
        setEvaporationType(outflowMethod.getEvaporation().getType());
        getEvaporation().copyFrom(outflowMethod.getEvaporation());
      } else {
        setEvaporationType(EvaporationType.ZERO_EVAPORATION);
      }
    }
  }

  /**
   * Passes the reference change on to the evaporation method after the base class.
   */
  @Override
  public void updateReferences(String key, String oldVal, String val) {
    super.updateReferences(key, oldVal, val);
    getEvaporation().updateReferences(key, oldVal, val);
  }

  /**
   * Moves the limit parameters and the evaporation method to the given sample index. A null
   * evaporation method is logged at warning level and does not stop the call.
   */
  @Override
  public synchronized void setInterval(int interval) {
    super.setInterval(interval);
    allowableDischarge.getCurrentValue().setSampleIndex(interval);
    storageCapacity.getCurrentValue().setSampleIndex(interval);
    try {
      evaporation.setIndex(interval);
    } catch (NullPointerException npe) {
      LOGGER.log(Level.WARNING, npe, npe::getMessage);
    }
  }

  /**
   * Returns the base count plus one for each problem found here. For a gage record, its index
   * value is added whole, so a record index of 3 adds 3.
   */
  @Override
  public int countProblems() {
    int result = super.countProblems();
    Object[] args = new Object[1];
    args[0] = getElement().getName();

    // An empty or missing gage name is reported, and the record lookup is then skipped.
    if (outflowGageName == null || outflowGageName.length() == 0) {
      report(42774, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++result;
    } else {
      SeriesRecord record = loadGageRecord(true);
      if (record == null) {
        Object[] argsTwo = new Object[2];
        argsTwo[0] = outflowGageName;
        argsTwo[1] = getElement().getName();
        report(42775, argsTwo, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
      } else {
        int count = record.getIndex();
        if (count > 0) {
          report(42781, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          result += count;
        }
      }
    }

    // Capacity and discharge are checked only when specified, since an unspecified limit is
    // allowed and prepare turns it into no limit.
    ParameterValue storage = getStorageCapacity().getCurrentValue();
    if (storage.isSpecified() && storage.validate() != 0) {
      report(42776, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++result;
    }

    ParameterValue discharge = getAllowableDischarge().getCurrentValue();
    if (discharge.isSpecified() && discharge.validate() != 0) {
      report(42777, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++result;
    }

    if (evaporation != null)
      result += evaporation.validateInputs();

    return result;
  }

  /**
   * Advances storage one step with the gage's outflow at both ends of the step. The new storage
   * comes from prior storage minus evaporation plus half the step length times (lateral + inflow −
   * end outflow − start outflow).
   */
  @Override
  public void routeStep(TimeStep ts) {
    // For a 60-minute step, seconds is 3600 and deltaT is 1800.
    double seconds = 60 * ts.getMinutes();
    double deltaT = 0.5 * seconds;
    int stepNoZeroIndex = ts.getStepIndex();
    double area;
    double storage;
    double evap = 0.0;
    boolean throwError = false;

    double inflow = getInflowSeries().valueAt(ts);
    double lateral = getInflowSeries().lateralValueAt(ts);

    // Negative inflow is recorded only when getStepIndex returns 1, but it is clamped to zero on
    // every step.
    if (inflow < 0.0) {
      if (stepNoZeroIndex == 1) {
        recordNegativeInflow(inflow);
      }
      inflow = 0.0;
    }

    // Negative lateral inflow is recorded and clamped on every step.
    if (lateral < 0.0) {
      recordNegativeInflow(lateral);
      lateral = 0.0;
    }

    // reader is created in prepare, so prepare must run before routeStep.
    double priorOutflow = reader.valueAt(ts.getStart());
    double currentOutflow = reader.valueAt(ts.getEnd());
    double priorStorage = this.storage;

    // Check for missing outflow
    boolean isMissingAllowd = isMissingAllowed();
    MissingOutflowOption state = getComputeState();
    // With a run state of NO_DISCHARGE, the gage is ignored and both ends are routed as zero
    // outflow.
    if (isMissingAllowd && state.equals(MissingOutflowOption.NO_DISCHARGE)) {
      priorOutflow = 0.0;
      currentOutflow = 0.0;
    } else {
      // A missing start value is resolved by the run state when one is set; otherwise it becomes
      // zero only if allowsZeroFill permits. Any case left over sets throwError instead of failing
      // at once.
      if (priorOutflow == -3.4028234663852886E38) {
        if (isMissingAllowd) {
          if (state.equals(MissingOutflowOption.MISSING_TO_LAST_VALID)) {
            priorOutflow = getLastValue();
          } else if (state.equals(MissingOutflowOption.MISSING_TO_ZERO)) {
            priorOutflow = 0.0;
          } else if (state.equals(MissingOutflowOption.UNDEFINED) && allowsZeroFill()) {
            priorOutflow = 0.0;
          } else {
            throwError = true;
          }
        } else {
          // Only this branch increments missingCount. A missing end value filled with zero below
          // is not counted.
          if (allowsZeroFill()) {
            priorOutflow = 0.0;
            ++missingCount;
          } else {
            throwError = true;
          }
        }
      } else {
        // Present values overwrite lastValue, start first and then end, so a MISSING_TO_LAST_VALID
        // fill uses the most recent value read.
        setLastValue(priorOutflow);
      }

      // Same resolution as for the start of the step, applied to the end.
      if (currentOutflow == -3.4028234663852886E38) {
        if (isMissingAllowd) {
          if (state.equals(MissingOutflowOption.MISSING_TO_LAST_VALID)) {
            currentOutflow = getLastValue();
          } else if (state.equals(MissingOutflowOption.MISSING_TO_ZERO)) {
            currentOutflow = 0.0;
          } else if (state.equals(MissingOutflowOption.UNDEFINED) && allowsZeroFill()) {
            currentOutflow = 0.0;
          } else {
            throwError = true;
          }
        } else {
          if (allowsZeroFill()) {
            currentOutflow = 0.0;
          } else {
            throwError = true;
          }
        }
      } else {
        setLastValue(currentOutflow);
      }
    }


    // The evaporation time is set before the error check, so it has advanced to the step end even
    // when this step then fails.
    evaporation.setCurrentTime(ts.getEnd());
    // On failure the message names the reader's pathname and the element. It uses the step name
    // when the start value is still missing and the step value otherwise. The reader is closed
    // before ModelException is thrown.
    if (throwError) {
      Object[] msgArgs = new Object[3];
      msgArgs[0] = reader.getPathname();
      if (priorOutflow == -3.4028234663852886E38)
        msgArgs[1] = ts.getName();
      else
        msgArgs[1] = ts.getValue();
      msgArgs[2] = getElement().getName();
      ErrorProcessor.notifyError(42778, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      reader.close();

      throw new ModelException(ErrorProcessor.getMessage(42778, msgArgs));
    }

    // Evaporation is based on the previous step's average elevation. On the first step after
    // prepare, averageElevation is 0.0, so the elevation of the prior storage is used instead.
    double elevation = toElevation(priorStorage);
    if (averageElevation != 0.0)
      evap = getEvaporation().computeEvaporation(averageElevation, 60 * ts.getMinutes());
    else
      evap = getEvaporation().computeEvaporation(elevation, 60 * ts.getMinutes());

    // A sentinel result from the evaporation method counts as no evaporation loss.
    if (evap == -3.4028234663852886E38)
      evap = 0.0;

    // Example with deltaT 1800: prior storage 1,000,000 m3, evaporation 0, inflow 100, lateral 0,
    // start outflow 80, end outflow 60 gives 1,000,000 + 1800 × (100 − 60 − 80) = 928,000 m3.
    storage = priorStorage - evap;
    storage += deltaT * (lateral + inflow - currentOutflow - priorOutflow);

    // Store statistics.
    if (storage < 0.0) {
      ++belowMinCount;
    } else if (storage > maxStorage) {
      ++aboveMaxCount;
    }

    // The outflow limit only counts steps; the outflow written to the series stays the gage value.
    if (currentOutflow < 0.0)
      ++belowZeroCount;
    else if (currentOutflow > maxOutflowLimit)
      ++aboveCapacityCount;

    // Save values.
    this.storage = storage;
    // The outflow series holds the gage value after any fill.
    getOutflowSeries().setEndValue(ts, currentOutflow);
    // Storage is kept in cubic meters and written in thousands, so 928,000 m3 is stored as 928.
    getStorageSeries().setEndValue(ts, this.storage / 1000d);
    // This average of the old and new elevations feeds the evaporation of the next step.
    averageElevation = (toElevation(storage) + elevation) / 2;
    // The evaporation stored for this step is recomputed from the new average elevation. It may
    // differ from the amount subtracted above, and it keeps the earlier amount when the result is
    // the sentinel.
    double nextEvap = getEvaporation().computeEvaporation(averageElevation, 60 * ts.getMinutes());
    if (nextEvap != -3.4028234663852886E38)
      evap = nextEvap;

    if (isElevationOutput()) {
      double value2 = toElevation(storage);
      getElevationSeries().setEndValue(ts, value2);
    }
    if (isAreaOutput()) {
      area = toArea(storage);
      getAreaSeries().setEndValue(ts, area);
    }

    getEvaporation().storeEvaporation(ts, evap);
  }

  /**
   * Rewrites elevation and area from the current storage without changing storage or outflow.
   */
  @Override
  protected void writeOutputs(TimeStep ts) {
    double storage = this.storage;
    if (isElevationOutput()) {
      double value = toElevation(storage);
      getElevationSeries().setEndValue(ts, value);
    }
    if (isAreaOutput()) {
      double area = toArea(storage);
      getAreaSeries().setEndValue(ts, area);
    }

  }

  /**
   * The route always reports inflow data as present.
   */
  @Override
  public boolean hasNoInflowData() {
    return false;
  }

  /**
   * Marks this as a route whose outflow is given rather than computed from a curve.
   */
  @Override
  public boolean isOutflowRoute() {
    return true;
  }

  /**
   * Reads the elevation-storage and elevation-area curves; routeOutflow loads one and derives the
   * other.
   */
  @Override
  public Set<RoutingCurveType> getRoutingCurveTypes() {
    return Set.of(RoutingCurveType.ELEVATION_STORAGE, RoutingCurveType.ELEVATION_AREA);
  }

  /**
   * Returns how the run treats missing values.
   *
   * @return the run's compute state; UNDEFINED without a run
   */
  private MissingOutflowOption getComputeState() {
    // Without a compute run there is no state, so no missing-value option applies.
    hms.model.project.AbstractComputeRun run = getElement().getComputeRun();
    return run == null ? MissingOutflowOption.UNDEFINED : run.getComputeState();
  }

  /**
   * Returns true when the run fills missing outflow by its compute state.
   *
   * @return true when the run sets a compute state
   */
  private boolean isMissingAllowed() {
    // True for any run state other than UNDEFINED. Inside routeStep this makes the UNDEFINED
    // branch of the fill rules reachable only when this is false.
    return getComputeState() != MissingOutflowOption.UNDEFINED;
  }

  private double getLastValue() {
    return lastValue;
  }

  private void setLastValue(double last) {
    this.lastValue = last;
  }

  /**
   * Adds the evaporation method's series to the base list when an evaporation method is set.
   */
  @Override
  public List<HmsTimeSeries> getTimeSeries() {
    List<HmsTimeSeries> result = super.getTimeSeries();

    if (getEvaporation() != null)
      result.addAll(getEvaporation().getTimeSeries());

    return result;
  }

  /**
   * Registers the outflow gage with the change set after the base gages. The record is loaded
   * without the data store fallback, so a route with no live link registers the name alone.
   */
  @Override
  public void attachGageSeries(DataChangeSet cng) {
    super.attachGageSeries(cng);
    if (outflowGageName != null && outflowGageName.length() > 0) {
      DataChange flowChange = null;
      try {
        SeriesRecord flowRecord = loadGageRecord(false);
        if (flowRecord != null)
          flowChange = new DataChange(cng, outflowGageName, GageType.FLOW_GAGE, flowRecord);
        else
          flowChange = new DataChange(cng, outflowGageName, GageType.FLOW_GAGE);

      } catch (NullPointerException npe) {
        flowChange = new DataChange(cng, outflowGageName, GageType.FLOW_GAGE);
      }

      cng.addChange(flowChange);
    }

  }

  /**
   * Sets up the run state in order: base preparation, the gage reader, monthly evaporation, reset
   * counters, limits, and then the routing curves. A ModelRunException from curve setup is
   * rethrown as ModelException.
   */
  @Override
  public void prepare() {
    super.prepare();
    // The lookup falls back to the data store, so a reader is built even when the link was never
    // opened. A null record is still passed on to the reader.
    setGageRecord(loadGageRecord(true));

    if (isMonthlyEvaporation())
      getEvaporation().prepare();

    belowMinCount = 0;
    aboveMaxCount = 0;
    belowZeroCount = 0;
    aboveCapacityCount = 0;
    missingCount = 0;
    averageElevation = 0.0;
    // Unspecified limits become Double.MAX_VALUE, so the above-capacity and above-maximum counts
    // never trigger.
    maxStorage = Double.MAX_VALUE;

    ParameterValue param = getStorageCapacity().getCurrentValue();
    if (param.isSpecified())
      maxStorage = param.getHecDouble().value() * 1000.0; // In cubic meters.

    maxOutflowLimit = Double.MAX_VALUE;
    param = getAllowableDischarge().getCurrentValue();
    if (param.isSpecified())
      maxOutflowLimit = param.getHecDouble().value();

    try {
      initializeRouting();
    } catch (ModelRunException mre) {
      throw new ModelException(mre);
    }
  }

  /**
   * Replaces any existing reader with one over record, set to the model's time step. setTimeWindow
   * later resets its interval if the window changes.
   */
  public void setGageRecord(SeriesRecord record) {
    reader = new BufferedTimeSeriesReader(record);
    reader.setIntervalMinutes(getModel().getTimeStep());
    reader.setMode(0);
    reader.setOption(2);
  }

  /**
   * Reports each nonzero counter once, with the count and element name: filled missing values as a
   * note, and storage and outflow limit breaches as warnings.
   */
  @Override
  public void reportWarnings() {
    super.reportWarnings();
    int count = missingCount;
    if (count > 0) {
      Object[] args = new Object[2];
      args[0] = String.valueOf(count);
      args[1] = getElement().getName();
      ErrorProcessor.notifyError(42780, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
    count = belowMinCount;
    if (count > 0) {
      Object[] args = new Object[2];
      args[0] = Integer.toString(count);
      args[1] = getElement().getName();
      ErrorProcessor.notifyError(42770, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    count = aboveMaxCount;
    if (count > 0) {
      Object[] args = new Object[2];
      args[0] = Integer.toString(count);
      args[1] = getElement().getName();
      ErrorProcessor.notifyError(42771, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    count = belowZeroCount;
    if (count > 0) {
      Object[] args = new Object[2];
      args[0] = Integer.toString(count);
      args[1] = getElement().getName();
      ErrorProcessor.notifyError(42772, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    count = aboveCapacityCount;
    if (count > 0) {
      Object[] args = new Object[2];
      args[0] = Integer.toString(count);
      args[1] = getElement().getName();
      ErrorProcessor.notifyError(42773, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    if (isMonthlyEvaporation())
      getEvaporation().reportWarnings();
  }

  /**
   * The reader is null until prepare runs, so its interval is updated only when it exists.
   */
  @Override
  public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
    super.setTimeWindow(startTime, endTime, interval);
    if (reader != null)
      reader.setIntervalMinutes(interval);

    getEvaporation().setTimeWindow(startTime, endTime, interval);
  }

  /**
   * A change to either initial state parameter refreshes the initial state; other parameter types
   * are ignored.
   */
  @Override
  public void onParameterChanged(UncertaintyParameter parameter, boolean closed) {
    if (parameter.getType() instanceof ParameterType paramType) {
      switch (paramType) {
        case INITIAL_ELEVATION:
          refreshInitialState(closed);
          break;
        case INITIAL_STORAGE:
          refreshInitialState(closed);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Sets the starting storage, its series and the starting outflow. In calibration with a matching
   * stored route type and saved state, it uses the storage parsed from the route record; otherwise
   * it uses the initial parameter for the state variable.
   */
  @Override
  public void initStorage(TimeStep ts, boolean isCalibration) {
    boolean fromTable = isCalibration;
    // A saved record from another route type is reported as a warning and ignored, and the
    // parameters are used instead.
    if (fromTable && getStoredRouteType() != getRouteType()) {
      Object[] args = new Object[2];
      args[0] = getStoredRouteType().getName();
      args[1] = getElement().getName();
      report(42786, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      fromTable = false;
    }

    // The curves are loaded first because the elevation path and the output conversions both need
    // them.
    loadRoutingCurves();
    if (fromTable && hasSavedState()) {
      storage = initialStorage.getHecDouble().value();
    } else {
      double[] elevations = getElevations();

      if (stateVariable.equals(StateVariable.STORAGE)) {
        // The parameter is in thousands of cubic meters: 250 becomes 250,000 m3.
        storage = 1000.0 * getStorageParameter().getCurrentValue().getHecDouble().value(); // value in cubic meters
      } else if (stateVariable.equals(StateVariable.ELEVATION)) {
        double elevation = getElevationParameter().getCurrentValue().getHecDouble().value();
        getElevationSeries().setStartValue(ts, elevation);
        // The first and last curve elevations are the bounds. An initial elevation outside them
        // fails the compute instead of being extrapolated.
        if (elevation < elevations[0]) {
          // Lower limit of lookup curve reached.
          Object[] args = new Object[1];
          args[0] = targetElement.getName();
          ErrorProcessor.notifyError(42782, args, ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
          throw new ModelException(ErrorProcessor.getMessage(42782, args));
        } else if (elevation > elevations[elevations.length - 1]) {
          // Upper limit of lookup curve reached.
          Object[] args = new Object[1];
          args[0] = targetElement.getName();
          ErrorProcessor.notifyError(42783, args, ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
          throw new ModelException(ErrorProcessor.getMessage(42783, args));
        }

        try {
          double[] storages = getStorages();
          // Storage is interpolated from the elevation-storage curve at the initial elevation.
          storage = getInterpolator().interpolate(elevations, storages).value(elevation);
        } catch (IllegalArgumentException e) {
          Object[] args = new Object[1];
          args[0] = targetElement.getName();
          ErrorProcessor.notifyError(42786, args, ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
          throw new ModelException(ErrorProcessor.getMessage(42786, args));
        }

      }
    }

    if (isElevationOutput()) {
      double elevation = toElevation(storage);
      getElevationSeries().setStartValue(ts, elevation);
    }
    if (isAreaOutput()) {
      double area = toArea(storage);
      getAreaSeries().setStartValue(ts, area);
    }

    getStorageSeries().setStartValue(ts, storage / 1000d);
    // The first outflow is zero-filled and counted only when allowsZeroFill permits. Otherwise a
    // missing value is written to the outflow series as it is.
    double outflow = reader.valueAt(ts.getStart());
    if (outflow == -3.4028234663852886E38 && allowsZeroFill()) {
      outflow = 0.0;
      ++missingCount;
    }
    getOutflowSeries().setStartValue(ts, outflow);
  }

  /**
   * The route keeps its own storage and reads its outflow from its record, so a later leg of the
   * compute takes no start from it.
   */
  @Override
  public void continueStorage(TimeStep ts) {
  }

  /**
   * Returns the outflow already written to the series for that step.
   */
  @Override
  public double getOutflow(TimeStep ts) {
    return getOutflowSeries().valueAt(ts);
  }

  /**
   * The route always reports zero inflow through this method.
   */
  @Override
  public double getInflow(TimeStep ts) {
    return 0.0;
  }

  /**
   * Sets storage to match a target elevation or storage and writes the start values. An infinite
   * result from getValue means the target lies below or above the curve, and the compute fails.
   */
  @Override
  public void setStateFromValue(TimeStep ts, StateVariable stateVariable, ParameterValue target) {
    // Compute the storage for the target state and set the internal state.
    double targetStorage = getValue(stateVariable, target);

    if (targetStorage == Double.NEGATIVE_INFINITY) {
      Object[] args = new Object[1];
      args[0] = getElement().getName();
      ErrorProcessor.notifyError(42784, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(ErrorProcessor.getMessage(42784, args));
    } else if (targetStorage == Double.POSITIVE_INFINITY) {
      Object[] args = new Object[1];
      args[0] = getElement().getName();
      ErrorProcessor.notifyError(42785, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(ErrorProcessor.getMessage(42785, args));
    } else {
      storage = targetStorage;
      getStorageSeries().setStartValue(ts, storage / 1000d);
      if (isElevationOutput()) {
        double value = toElevation(targetStorage);
        getElevationSeries().setStartValue(ts, value);
      }
      if (isAreaOutput()) {
        double area = toArea(targetStorage);
        getAreaSeries().setStartValue(ts, area);
      }
      // The start outflow is taken straight from the reader, without the zero fill initStorage
      // applies.
      double outflow = reader.valueAt(ts.getStart());
      getOutflowSeries().setStartValue(ts, outflow);
    }
  }

  /**
   * Appends the current storage and a closing line after the base details, and always returns 0.
   */
  @Override
  public int writeDetails(PrintWriter out) {
    super.writeDetails(out);
    out.println("    Storage: " + storage);
    out.println("  End Route:");
    return 0;
  }

  /**
   * Records the route type named on the first line. If it matches, it reads lines up to EndRoute,
   * taking the Storage value into initialStorage. Otherwise the lines are parsed as properties.
   * Always returns 0.
   */
  @Override
  public int parseRecord(String firstLine, List<ParameterLine> data) {
    setStoredRouteType(OutflowMethod.fromName(firstLine));

    if (getStoredRouteType().equals(getRouteType())) {
      for (ParameterLine line : data) {
        // Lines already consumed by another parser are skipped.
        if (line.done) {
          continue;
        } else if (line.key.compareToIgnoreCase("Storage") == 0) {
          initialStorage.parse(line.value, 2);
          line.done = true;
        } else if (line.key.compareToIgnoreCase("EndRoute") == 0) {
          line.done = true;
          break;
        }
      }
      setDone(true);
    } else {
      parseProperties(data);
    }

    return 0;
  }

  /**
   * Returns a copy of the cached value allowable discharge.
   *
   * @return a copy of the cached value allowable discharge
   */
  public ParameterValue getAllowableDischargeValue() {
    // Returns a new ParameterValue built under the lock from the current value.
    stateLock.lock();
    try {
      return new ParameterValue(getAllowableDischarge().getCurrentValue());
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Returns a copy of the cached value storage capacity.
   *
   * @return a copy of the cached value storage capacity
   */
  public ParameterValue getStorageCapacityValue() {
    stateLock.lock();
    try {
      return new ParameterValue(getStorageCapacity().getCurrentValue());
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Returns the allowable discharge parameter.
   *
   * @return the allowable discharge parameter
   */
  @JsonIgnore
  public UncertaintyParameter getAllowableDischarge() {
    return allowableDischarge;
  }

  /**
   * Returns the storage capacity parameter.
   *
   * @return the storage capacity parameter
   */
  @JsonIgnore
  public UncertaintyParameter getStorageCapacity() {
    return storageCapacity;
  }

  /**
   * Returns the limit on the release, as the basin report lists it: the allowable discharge.
   *
   * @return the allowable discharge parameter
   */
  public UncertaintyParameter getReleaseParameter() {
    return allowableDischarge;
  }

  /**
   * Returns the limit on the storage, as the basin report lists it: the storage capacity.
   *
   * @return the storage capacity parameter
   */
  public UncertaintyParameter getFloorParameter() {
    return storageCapacity;
  }

  /**
   * Returns the name of the outflow gage.
   *
   * @return the name of the outflow gage
   */
  public String getOutflowGageName() {
    stateLock.lock();
    try {
      return outflowGageName;
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Sets the name of the outflow gage.
   *
   * @param gageName the new outflow gage name
   */
  public void setOutflowGageName(String gageName) {
    // A name equal to the current one under the path comparator changes nothing and fires no
    // notification. When either name is null, the early return is skipped.
    boolean needsUpdate = false;
    stateLock.lock();
    try {
      if ((outflowGageName != null) && (gageName != null) && (DataPaths.pathComparator().compare(outflowGageName, gageName) == 0))
        return;

      outflowGageName = gageName;

      // Any old link is closed first, so an empty name or an unknown gage leaves the route without
      // a link.
      if (gageLink != null) {
        gageLink.close();
        gageLink = null;
      }

      if (outflowGageName != null && outflowGageName.length() > 0) {
        SeriesRecord record = DataStore.getInstance().findRecord(outflowGageName, GageType.FLOW_GAGE);
        if (record != null)
          gageLink = new GageLink(this, record);
      }

      needsUpdate = true;
    } finally {
      stateLock.unlock();

      // Listeners are notified outside the lock, and only after a real change.
      if (needsUpdate)
        notifyGageChanged();
    }
  }

  /**
   * Parses record into the allowable discharge parameter under the lock and returns the parser's
   * result.
   */
  public int lookupDischargeIndex(String record) {
    stateLock.lock();
    try {
      return parseParameter(getAllowableDischarge(), record);
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Assigns value under the lock. Listener notification goes through applyParameterValue, which is
   * reached by way of assignParameterValue.
   */
  public int setAllowableDischarge(HecDouble value) {
    stateLock.lock();
    try {
      return assignParameterValue(getAllowableDischarge(), value);
    } finally {
      stateLock.unlock();
    }
  }

  public int lookupStorageIndex(String record) {
    stateLock.lock();
    try {
      return parseParameter(getStorageCapacity(), record);
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Same as setAllowableDischarge, for storage capacity.
   */
  public int setStorageCapacity(HecDouble value) {
    stateLock.lock();
    try {
      return assignParameterValue(getStorageCapacity(), value);
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * Changes the evaporation model used by this route.
   *
   * @param type the new evaporation model
   */
  public void setEvaporationType(EvaporationType type) {
    changeEvaporation(type);
  }

  /**
   * Writes the gage name only when it is set, then both limit parameters and the evaporation
   * input.
   */
  @Override
  public synchronized void writeSummary(PrintWriter w) {
    super.writeSummary(w);
    if (outflowGageName != null && outflowGageName.length() > 0)
      w.println("     Outflow Gage Name: " + outflowGageName);
    getAllowableDischarge().printTo(w);
    getStorageCapacity().printTo(w);

    if (evaporation != null)
      evaporation.writeInput(w);
  }

  /**
   * Consumes known lines and marks them done. Parameter-type keys are handled first, then curve,
   * table, gage and evaporation keys; other lines stay unmarked for other parsers.
   */
  @Override
  public void readProperties(List<ParameterLine> data) {
    for (ParameterLine p : data) {
      if (p.done) // Skip over processed lines.
        continue;

      switch (ParameterType.fromName(p.key)) {
        case INITIAL_ELEVATION:
          setInitialValue(StateVariable.ELEVATION, UncertaintyParameter.parseHecDouble(p.value));
          p.done = true;
          break;
        case INITIAL_STORAGE:
          setInitialValue(StateVariable.STORAGE, UncertaintyParameter.parseHecDouble(p.value));
          p.done = true;
          break;
        case ALLOWABLE_DISCHARGE:
          setAllowableDischarge(UncertaintyParameter.parseHecDouble(p.value));
          p.done = true;
          break;
        case STORAGE_CAPACITY:
          setStorageCapacity(UncertaintyParameter.parseHecDouble(p.value));
          p.done = true;
          break;
        default:
          break;
      }

      if (p.done) // Skip over processed lines.
        continue;

      // The curve value is matched by substring after lowercasing. A value naming neither curve
      // leaves the line unconsumed.
      if (p.key.compareToIgnoreCase("RoutingCurve") == 0) {
        String value = p.value.toLowerCase();
        if (value.contains("elevation-storage")) {
          p.done = true;
          setRoutingCurve(RoutingCurveType.ELEVATION_STORAGE);
        } else if (value.contains("elevation-area")) {
          p.done = true;
          setRoutingCurve(RoutingCurveType.ELEVATION_AREA);
        }
      } else if (p.key.compareToIgnoreCase("Elevation-AreaTable") == 0) {
        p.done = true;
        readAreaTable(p.value);
      } else if (p.key.compareToIgnoreCase("Elevation-StorageTable") == 0) {
        p.done = true;
        readStorageTable(p.value);
      } else if (p.key.equalsIgnoreCase("OutflowGageName")) {
        setOutflowGageName(p.value);
        p.done = true;
      } else if (p.key.compareToIgnoreCase("EvaporationMethod") == 0) {
        // After the evaporation type changes, the new method parses the whole line list, so it can
        // consume its own lines that follow.
        evaporation = changeEvaporation(EvaporationType.fromName(p.value));
        p.done = true;
        if (evaporation != null)
          evaporation.parseInputs(data);
      } else if (p.key.compareToIgnoreCase("end") == 0) {
        p.done = true;
      }
    }
  }

  /**
   * Returns the base count plus one for the outflow gage when a flow gage with a matching path is
   * renamed, plus the evaporation method's count.
   */
  @Override
  public int renameGageReference(String pathname, String value, GageType type) {
    int result = super.renameGageReference(pathname, value, type);

    if (type.equals(GageType.FLOW_GAGE) && DataPaths.pathComparator().equals(pathname, getOutflowGageName())) {
      setOutflowGageName(value);
      ++result;
    }

    result += getEvaporation().renameGageReference(pathname, value, type);
    return result;
  }

  @Override
  public int removeGageReference(String pathname, GageType type) {
    int result = super.removeGageReference(pathname, type);

    // Clearing the name to empty also closes the gage link through setOutflowGageName.
    if (type.equals(GageType.FLOW_GAGE) && DataPaths.pathComparator().equals(pathname, getOutflowGageName())) {
      setOutflowGageName("");
      ++result;
    }

    result += getEvaporation().removeGageReference(pathname, type);
    return result;
  }

  /**
   * Loads the curve selected by targetVariable, validates it and derives the other curve from it.
   * A non-positive load result is returned before validation, and any other target reports an
   * error and returns −1.
   */
  @Override
  protected int routeOutflow() throws ModelRunException {
    int result = 0;
    if (targetVariable.equals(RoutingCurveType.ELEVATION_STORAGE)) {
      result = loadElevationStorageCurve();
      if (result <= 0)
        return result;

      validateCurve();
      computeAreaFromStorage();
    } else if (targetVariable.equals(RoutingCurveType.ELEVATION_AREA)) {
      result = loadElevationAreaCurve();
      if (result <= 0)
        return result;

      validateCurve();
      computeStorageFromArea();
    } else {
      Object[] args = new Object[1];
      args[0] = getElement().getName();
      ErrorProcessor.notifyError(40241, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }

    return result;
  }

  /**
   * Sums the base and evaporation counts.
   */
  @Override
  public int renameDataReference(String pathname, String value, DataRecord data) {
    return super.renameDataReference(pathname, value, data) + getEvaporation().renameDataReference(pathname, value, data);
  }

  @Override
  public int removeDataReference(String pathname, DataRecord data) {
    return super.removeDataReference(pathname, data) + getEvaporation().removeDataReference(pathname, data);
  }

  /**
   * Sends the general route change first, then the new gage name to each RouteListener.
   */
  private void notifyGageChanged() {
    super.fireRouteChanged();

    getListeners()
            .stream()
            .filter(RouteListener.class::isInstance)
            .map(RouteListener.class::cast)
            .forEach(listener -> listener.outflowGageChanged(outflowGageName));

  }

  /**
   * Fires the general notifications, then sends each RouteListener a copy of the new value for the
   * two limit types only.
   */
  @Override
  protected void applyParameterValue(Parameter<?> p) {
    notifyParameterChanged(p);
    notifyParameterStateChanged(p);
    List<?> listeners = getListeners();

    ParameterValue value = new ParameterValue((ParameterValue) p.getValue());
    ParameterType type = (ParameterType) p.getType();

    listeners.stream()
            .filter(RouteListener.class::isInstance)
            .map(RouteListener.class::cast)
            .forEach(listener -> {
              switch (type) {
                case ALLOWABLE_DISCHARGE:
                  listener.allowableDischargeChanged(value);
                  break;
                case STORAGE_CAPACITY:
                  listener.storageCapacityChanged(value);
                  break;
                default:
                  break;
              }
            });

  }

  /**
   * Reads the current evaporation type, so it must run after changeEvaporation has assigned the
   * new method.
   */
  private void notifyEvaporationChanged() {
    fireRouteChanged();

    getListeners()
            .stream()
            .filter(RouteListener.class::isInstance)
            .map(RouteListener.class::cast)
            .forEach(listener -> listener.evaporationChanged(evaporation.getType()));
  }

  /**
   * Returns 1 for each of the four known types, 0 for a parameter that is not a ParameterType, and
   * throws for any other ParameterType.
   */
  @Override
  public int setParameterValue(Parameter<?> parameter, HecDouble value) {
    int result = 0;

    if (parameter.getType() instanceof ParameterType paramType) {
      switch (paramType) {
        case INITIAL_ELEVATION:
          setInitialValue(StateVariable.ELEVATION, value);
          ++result;
          break;
        case INITIAL_STORAGE:
          setInitialValue(StateVariable.STORAGE, value);
          ++result;
          break;
        case ALLOWABLE_DISCHARGE:
          setAllowableDischarge(value);
          ++result;
          break;
        case STORAGE_CAPACITY:
          setStorageCapacity(value);
          ++result;
          break;
        default:
          throw new IllegalArgumentException("parameter type = " + paramType);
      }
    }

    return result;
  }

  @Override
  public ParameterValue getParameterValue(Parameter<?> parameter) {
    // A parameter that is not a ParameterType gets this empty value back.
    ParameterValue result = new ParameterValue();

    if (parameter.getType() instanceof ParameterType paramType) {
      result = switch (paramType) {
        case INITIAL_ELEVATION -> new ParameterValue(getElevationParameter().getCurrentValue());
        case INITIAL_STORAGE -> new ParameterValue(getStorageParameter().getCurrentValue());
        case ALLOWABLE_DISCHARGE -> getAllowableDischargeValue();
        case STORAGE_CAPACITY -> getStorageCapacityValue();
        default -> throw new IllegalArgumentException("parameter type = " + paramType);
      };
    }

    return result;
  }

  @Override
  public SeriesDescriptor getParameterState(Parameter<?> parameter) {
    SeriesDescriptor result;

    // Only the two initial state parameters have series descriptors; anything else throws.
    if (parameter.getType() instanceof ParameterType paramType) {
      result = switch (paramType) {
        case INITIAL_ELEVATION -> getElevationSeries().getDescriptor();
        case INITIAL_STORAGE -> getStorageSeries().getDescriptor();
        default -> throw new IllegalArgumentException("Unknown parameter: " + parameter);
      };
    } else {
      throw new IllegalArgumentException("Unknown parameter: " + parameter);
    }

    return result;
  }

  /**
   * Claims every ParameterType parameter, and returns null for any other parameter.
   */
  @Override
  public ParameterOwner getParameterOwner(UncertaintyParameter parameter) {
    SpecifiedOutflowRoute result = null;
    if (parameter.getType() instanceof ParameterType)
      result = this;

    return result;
  }

  /**
   * Returns only the initial parameter for the current state variable. The list is empty for any
   * other state variable.
   */
  @Override
  public List<Parameter<?>> getRequiredParameters() {
    List<Parameter<?>> result = new ArrayList<>();

    switch (getStateVariable()) {
      case ELEVATION:
        result.add(getElevationParameter());
        break;
      case STORAGE:
        result.add(getStorageParameter());
        break;
      default:
        break;
    }

    return result;
  }

  /**
   * Matches name case-insensitively against the four templates and returns a copy with the given
   * dimension. An unmatched name throws IllegalArgumentException.
   */
  public static Parameter<?> createParameter(String name, int dim) {
    for (Parameter parameter : ALL_PARAMETERS) {
      if (parameter.getName().equalsIgnoreCase(name) && parameter instanceof UncertaintyParameter)
        return new UncertaintyParameter((UncertaintyParameter) parameter, dim);
    }

    throw new IllegalArgumentException(name + " is not a valid SpecifiedOutflowRoute parameter");
  }

}
