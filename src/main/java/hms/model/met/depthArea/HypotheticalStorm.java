/*
 * Holds the settings of a hypothetical-storm precipitation method and turns them into
 * precipitation for every subbasin station of a meteorologic model. The storm depth comes either
 * from a point value or from a precipitation-frequency grid evaluated at a computation point. A
 * StormPattern distributes that depth over time, and a ReductionMethod applies a depth-area
 * reduction using the storm area. Settings are read from key/value ParameterLines, checked by
 * sumCounts, written by writeReport, and pushed to group members implementing StormListener when
 * they change. At compute time findFirstError runs the frequency-grid calculation first, so the
 * area and depths it fills are in place before the pattern and reduction read them; then it writes
 * each station's increments into its HypotheticalStormData.
 */
package hms.model.met.depthArea;

import hms.model.data.DataChangeSet;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.ProjectListenerAdapter;
import hms.model.SamplerParameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementBuilder;
import hms.model.basin.BasinModel;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.PrecipGageGroup;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.met.MetGroupMember;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class HypotheticalStorm extends PrecipitationMethod implements PropertyChangeListener {

  private static final Logger LOGGER = Logger.getLogger(HypotheticalStorm.class.getName());
  /**
   * Sampler parameters for the three string-valued settings: spatial grid name, temporal pattern
   * and reduction curve name.
   */
  private final static SamplerParameter SPATIAL_PATTERN_GRID_PARAM = new SamplerParameter(ParamId.SPATIAL_PATTERN_GRID);
  private final static SamplerParameter STORM_PATTERN_PARAM = new SamplerParameter(ParamId.STORM_PATTERN);
  private final static SamplerParameter STORM_AREA_REDUCTION_PARAM = new SamplerParameter(ParamId.STORM_AREA_REDUCTION_CURVE);
  /**
   * Area template allows 0 to 600000 with 2 decimals, labelled KM2 or MI2. Each instance copies it
   * into areaParam.
   */
  private final static UncertaintyParameter AREA_PARAM_TEMPLATE =
          new UncertaintyParameter(ParamId.STORM_AREA,
                                   new ParameterValue(0.0, 600000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2"));
  /**
   * Depth template allows 0 to 5000 with 4 decimals, labelled MM or IN.
   */
  private final static UncertaintyParameter DEPTH_PARAM_TEMPLATE =
          new UncertaintyParameter(ParamId.STORM_DEPTH,
                                   new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
  private final static UncertaintyParameter NORMALIZATION_FACTOR_PARAM =
          new UncertaintyParameter(ParamId.NORMALIZATION_FACTOR,
                                   new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  private final static UncertaintyParameter CONSTANT_EXPONENT_PARAM =
          new UncertaintyParameter(ParamId.CONSTANT_EXPONENT,
                                   new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  private final static UncertaintyParameter DYNAMIC_EXPONENT_PARAM =
          new UncertaintyParameter(ParamId.DYNAMIC_EXPONENT,
                                   new ParameterValue(0.0, 5.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  private final static UncertaintyParameter HOLDER_EXPONENT_PARAM =
          new UncertaintyParameter(ParamId.HOLDER_EXPONENT,
                                   new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  /**
   * Static registry of every template parameter, filled in the static block; createParameterByName
   * and createParameterById search it in insertion order.
   */
  private final static List<Parameter<?>> PARAMETERS = new ArrayList<>();

  /**
   * Per-instance storm area. syncFreqGridFlag marks its value as computed whenever the
   * frequency-grid method is selected.
   */
  private final UncertaintyParameter areaParam;
  private final UncertaintyParameter depthParam;
  /**
   * Temporal pattern. setStormType replaces it. It stays null after the SCS conversion constructor
   * when the SCS type maps to no known kind, and getStormType then reports UNKNOWN.
   */
  private StormPattern stormMethod;
  private ReductionMethod reduction;
  /**
   * Null until setPrecipMethod or loadParameters runs; writeReport skips the method section while
   * it is null.
   */
  private PatternRequirement precipMethod;
  private DataReference precipFreqGrid;
  /**
   * Basin and element naming the point used for the frequency-grid calculation. Null or empty
   * counts as unset in validatePrecipFreqGrid.
   */
  BasinElement computationPoint;
  /**
   * Listener on the frequency grid, created by bindGrids only when a grid reference exists, and
   * disposed in dispose3.
   */
  private DataListenerBase precipGridLink;
  /**
   * Project listener created by bindGrids; dispose3 detaches it.
   */
  private ProjectListenerAdapter evaluator;
  private DepthMode depthMode;
  private PatternType patternType;
  private DataReference spatialPatternGridRef;
  private DataListenerBase spatialGridLink;
  /**
   * Carries the spatial pattern grid name as a sampler parameter. setSpatialPatternGrid updates it
   * only for a non-null reference.
   */
  private SamplerParameter spatialGridParam;
  /**
   * Data type used when looking up or creating spatial pattern grids by name.
   */
  public static final DataType GRID_TYPE = DataType.PRECIPITATION_NORMAL;

  static {
    PARAMETERS.add(SPATIAL_PATTERN_GRID_PARAM);
    PARAMETERS.add(STORM_PATTERN_PARAM);
    PARAMETERS.add(STORM_AREA_REDUCTION_PARAM);
    PARAMETERS.add(AREA_PARAM_TEMPLATE);
    PARAMETERS.add(DEPTH_PARAM_TEMPLATE);
    PARAMETERS.add(NORMALIZATION_FACTOR_PARAM);
    PARAMETERS.add(CONSTANT_EXPONENT_PARAM);
    PARAMETERS.add(DYNAMIC_EXPONENT_PARAM);
    PARAMETERS.add(HOLDER_EXPONENT_PARAM);
  }

  /**
   * Fresh method defaults: specified pattern, no reduction, uniform depth, unknown spatial pattern
   * type.
   */
  HypotheticalStorm(final MeteorologicModel met) {
    super(met);
    int precision = getUnitSystem();
    this.areaParam = new UncertaintyParameter(AREA_PARAM_TEMPLATE, precision);
    this.depthParam = new UncertaintyParameter(DEPTH_PARAM_TEMPLATE, precision);
    this.stormMethod = new SpecifiedPattern(this);
    this.reduction = new NoReduction(this);
    this.depthMode = DepthMode.UNIFORM_DEPTH;
    this.patternType = PatternType.UNKNOWN;
    spatialGridParam = new SamplerParameter(ParamId.SPATIAL_PATTERN_GRID);
    // Both grid references are still null here, so only the evaluator is created.
    bindGrids();
  }

  /**
   * Copy constructor. Parameters, pattern and reduction are rebuilt and bound to the new instance.
   * The grid references and the computation point are assigned from the source as they are.
   */
  HypotheticalStorm(final HypotheticalStorm rainfallMethod, final MeteorologicModel met) {
    super(rainfallMethod, met);
    this.areaParam = new UncertaintyParameter(rainfallMethod.getAreaParam());
    this.depthParam = new UncertaintyParameter(rainfallMethod.getDepthParam());
    this.stormMethod = cloneStormMethod(rainfallMethod.getStormMethod());
    this.reduction = cloneReduction(rainfallMethod.getReduction());
    this.precipMethod = rainfallMethod.precipMethod;
    this.precipFreqGrid = rainfallMethod.precipFreqGrid;
    this.computationPoint = rainfallMethod.computationPoint;
    this.depthMode = rainfallMethod.depthMode;
    this.patternType = rainfallMethod.patternType;
    this.spatialPatternGridRef = rainfallMethod.getSpatialPatternGrid();
    spatialGridParam = new SamplerParameter(rainfallMethod.spatialGridParam);
    // Runs after precipMethod is copied, so the area's computed flag matches the copied method
    // before the grid links are bound.
    syncFreqGridFlag();
    bindGrids();
  }

  /**
   * Converts an SCS storm into an Hypothetical storm
   */
  public HypotheticalStorm(final ScsStorm scsStorm, final MeteorologicModel meteorology) {
    // Maps the four SCS types to pattern kinds. Any other type leaves stormMethod unset.
    super(scsStorm, meteorology);
    ScsStormType stormType = scsStorm.getStormType();
    PatternKind stormMethod;
    switch (stormType) {
      case SCS_TYPE_I:
        stormMethod = PatternKind.SCS_TYPE_I;
        break;
      case SCS_TYPE_IA:
        stormMethod = PatternKind.SCS_TYPE_IA;
        break;
      case SCS_TYPE_II:
        stormMethod = PatternKind.SCS_TYPE_II;
        break;
      case SCS_TYPE_III:
        stormMethod = PatternKind.SCS_TYPE_III;
        break;
      default:
        stormMethod = PatternKind.UNKNOWN;
    }
    if (stormMethod != PatternKind.UNKNOWN) {
      setStormType(stormMethod);
    }
    this.reduction = new NoReduction(this);
    this.depthMode = DepthMode.UNIFORM_DEPTH;
    this.patternType = PatternType.UNKNOWN;
    spatialGridParam = new SamplerParameter(ParamId.SPATIAL_PATTERN_GRID);
    // The area and depth parameters are created after setStormType; setDepthValue below needs
    // depthParam to exist.
    int precision = getUnitSystem();
    this.areaParam = new UncertaintyParameter(AREA_PARAM_TEMPLATE, precision);
    this.depthParam = new UncertaintyParameter(DEPTH_PARAM_TEMPLATE, precision);
    setDepthValue(scsStorm.getDepthValue().toHecDouble());
  }

  /**
   * Always creates the evaluator, and creates grid links only for grid references that are set. A
   * NullPointerException during creation is logged as SEVERE and swallowed, so any field not yet
   * assigned stays null.
   */
  private void bindGrids() {
    try {
      evaluator = createEvaluator();
      if (precipFreqGrid != null) {
        precipGridLink = createGridLink(precipFreqGrid);
      }
      if (spatialPatternGridRef != null) {
        spatialGridLink = createGridLink(spatialPatternGridRef);
      }
    } catch (final NullPointerException e1) {
      LOGGER.log(Level.SEVERE, e1, e1::getMessage);
    }
  }

  private ProjectListenerAdapter createEvaluator() {
    return new StormDataEvaluator(this, DataStore.getDefault());
  }

  /**
   * Handles an element rename. If the computation point is peName in basinName, it becomes
   * newPEName in the same basin; for example, renaming Outlet to Outlet2 in basin B moves the
   * point to B/Outlet2. Any other point is left unchanged.
   */
  @Override
  public void configure(final String basinName, final String peName, final String newPEName) {
    BasinElement watchPE = new BasinElement(basinName, peName);
    if (watchPE.equals(computationPoint)) {
      setComputationPoint(new BasinElement(basinName, newPEName));
    }
  }

  /**
   * When the named element is the computation point, the point is reset to BasinElement.empty().
   * Other points are untouched.
   */
  @Override
  public void configureWith(final String computeBasinName, final String computePEName) {
    BasinElement configure = new BasinElement(computeBasinName, computePEName);
    if (configure.equals(computationPoint)) {
      setComputationPoint(BasinElement.empty());
    }
  }

  private DataListenerBase createGridLink(final DataReference dataReference) {
    return new StormGridLink(this, dataReference);
  }

  @Override
  public PrecipMethodType getMethod() {
    return PrecipMethodType.HYPOTHETICAL_STORM;
  }

  @Override
  public boolean isStormMethod() {
    return true;
  }

  /**
   * The same int is passed to setPrecision on both parameters and to setTimeStep on the pattern
   * and the reduction. Both of those are null-checked first.
   */
  @Override
  public synchronized void setTimeStep(final int timeStep) {
    getAreaParam().setPrecision(timeStep);
    getDepthParam().setPrecision(timeStep);
    StormPattern source = getStormMethod();
    if (source != null) {
      source.setTimeStep(timeStep);
    }
    ReductionMethod method = getReduction();
    if (method != null) {
      method.setTimeStep(timeStep);
    }
  }

  /**
   * Returns the number of errors found. Each failed check posts its message and adds to the count.
   * The point depth is checked only for uniform depth, because variable depth takes each
   * subbasin's own depth instead. Example: point depth, uniform mode, undefined depth and an
   * UNKNOWN storm type give 2 before the reduction and superclass counts are added.
   */
  @Override
  public int sumCounts(final List<MetStation> metModels) {
    int result = 0;
    if (precipMethod == PatternRequirement.POINT_DEPTH && isUniformDepth() && !validatePointDepth()) {
      ++result;
    }
    if (precipMethod == PatternRequirement.PRECIP_FREQ_GRID) {
      result += validatePrecipFreqGrid();
    }
    if (getStormType() == PatternKind.UNKNOWN) {
      postMessage(23402, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    } else {
      result += getStormMethod().validate(this);
    }
    if (getReductionType() == ReductionType.UNDEFINED) {
      postMessage(23403, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    } else {
      ParameterValue area = getAreaValue();
      ReductionMethod reduction = getReduction();
      // The current area is pushed into the reduction before it validates, so the reduction checks
      // against the stored area.
      reduction.setArea(area);
      // A defined area whose status is non-zero counts as one error.
      if (area.isDefined() && area.getStatus() != 0) {
        ErrorProcessor.notifyError(23451, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        result++;
      }
      result += reduction.validate(this);
    }
    return result + super.sumCounts(metModels);
  }

  /**
   * Counts the frequency-grid errors. Checks that the run's basin has subbasins, that the grid is
   * set, and that every message from the grid's own validate is posted and counted. The spatial
   * pattern grid is required only for variable depth with a pattern-grid type.
   */
  private int validatePrecipFreqGrid() {
    int result = 0;
    BasinModel basinModel = getModel().getProject().getBasin();
    if (!basinModel.hasElementType(ElementType.SUBBASIN)) {
      postMessage(23420, new Object[]{basinModel.name()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    }
    if (precipFreqGrid == null) {
      postMessage(23408, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    } else {
      Collection<String> errors = precipFreqGrid.validate();
      errors.forEach(s -> ErrorProcessor.notifyError(s, ErrorDestination.DISPLAYLIST));
      result += errors.size();
    }
    if (!isUniformDepth() && isPatternGrid()) {
      if (spatialPatternGridRef == null) {
        postMessage(23421, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        result++;
      } else {
        Collection<String> errors = spatialPatternGridRef.validate();
        errors.forEach(s -> ErrorProcessor.notifyError(s, ErrorDestination.DISPLAYLIST));
        result += errors.size();
      }
    }
    // A computation point named for another basin only warns (23418). It counts as an error only
    // when the run's basin has no element of that name flagged as a computation point.
    if (computationPoint != null && !computationPoint.isEmpty()) {
      BasinModel computeBasin = getModel().getProject().getBasin();
      String computeBasinName = computeBasin.name();
      String computePointName = computationPoint.getElementName();
      if (!Objects.equals(computeBasinName, computationPoint.getBasinName())) {
        postMessage(23418, new Object[]{computationPoint.getBasinName(), computeBasinName, computePointName},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        BasinElement elem5 = computeBasin.getElement(computePointName);
        if (elem5 == null || !elem5.isComputationPoint()) {
          postMessage(23419, new Object[]{computePointName, computeBasinName}, ErrorLevel.ERROR,
                      ErrorDestination.DISPLAYLIST);
          result++;
        }
      }
    } else {
      postMessage(23411, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    }
    return result;
  }

  /**
   * Fills every station's precipitation and returns 0, or returns the first non-zero code from
   * setPrecipitation. Problems with duration or area abort with ModelException.
   */
  @Override
  public int findFirstError(final List<MetStation> metsms, final String eventId) {
    AbstractComputeRun run = getProject();
    ZonedDateTime earliest = run.getEarliestTime();
    // When the run's earliest time is after the last modification of all stations, nothing needs
    // recomputing and the method returns at once.
    if (earliest != null) {
      ZonedDateTime from = computeLastModifiedTime(metsms);
      if (earliest.isAfter(from)) {
        return 0;
      }
    }

    StormPattern source = getStormMethod();
    int count = source.getDurationMinutes();
    // Length of the run window in whole minutes. The pattern's duration must fit within it.
    int num = (int) run.getStartTime().until(run.getEndTime(), ChronoUnit.MINUTES);
    // Both durations are reported as h:mm. For example, a 1440-minute pattern in a 720-minute run
    // posts 24:00 and 12:00, then throws.
    if (num < count) {
      final int ncountHours = count / 60;
      final int ncountMin = count % 60;
      final String scountTime = ncountHours + ":" + (ncountMin < 10 ? "0" + ncountMin : ncountMin);
      final int nComputTimeHours = num / 60;
      final int nComputTimeMin = num % 60;
      final String sComputTime = nComputTimeHours + ":" + (nComputTimeMin < 10 ? "0" + nComputTimeMin : nComputTimeMin);
      postMessage(23400, new Object[]{scountTime, sComputTime}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }

    final int interval = run.getInterval();
    // One value per interval plus the start. For example, 1440 minutes at a 60-minute interval
    // gives 25 values.
    final int nvals = num / interval + 1;
    // Reused for every station. Each arraycopy overwrites only the first od.length entries.
    final double[] precipitations = new double[nvals];

    // Must run before the area and depth are read below, because it can fill both.
    if (precipMethod == PatternRequirement.PRECIP_FREQ_GRID) {
      computeFreqGridDepths(metsms);
    }

    final double area = getAreaValue().value();
    if (area > 0.) {
      postMessage(23407, new Object[]{area, getAreaValue().getUnitsLabel()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
    ReductionMethod method = getReduction();
    method.setArea(getAreaValue());

    // The pattern gets the reduction, with its area set, and the storm depth before it computes
    // increments.
    source.setReduction(method);
    source.setDepth(getDepthValue());

    final List<MetStation> bins = new ArrayList<>();
    for (final MetStation metModel : metsms) {
      bins.clear();
      bins.add(metModel);
      // A one-element list lets computeLastModifiedTime judge this station alone; stations already
      // up to date are skipped.
      if (earliest != null) {
        ZonedDateTime latest = computeLastModifiedTime(bins);
        if (earliest.isAfter(latest)) {
          continue;
        }
      }
      final HypotheticalStormData stormData = (HypotheticalStormData) metModel.getPrecipComputation();

      final ParameterValue depth = source.getDepth();
      // Overwrites, via copyFrom, the ParameterValue returned by the pattern's getDepth. Uniform
      // depth uses the storm depth, and variable depth uses the station's own depth.
      if (isUniformDepth()) {
        depth.copyFrom(getDepthValue());
      } else {
        depth.copyFrom(stormData.getDepth());
      }
      postMessage(23414, new Object[]{stormData.getSubbasinName(),
              depth.getValue(), depth.getUnitsLabel()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
      final double[] od = source.computeIncrements(interval);
      System.arraycopy(od, 0, precipitations, 0, od.length);
      final int result = stormData.setPrecipitation(precipitations, nvals);
      // A non-zero result stops the loop, and the remaining stations are not computed.
      if (result != 0) {
        return result;
      }
      Thread.yield();
    }
    return 0;
  }

  /**
   * Runs the frequency-grid calculation for the run's basin at the computation point. It stores
   * the resulting area and then the depths: one basin-wide depth in uniform mode, or one per
   * subbasin in variable mode. Any failure throws ModelException.
   */
  private void computeFreqGridDepths(final List<MetStation> metModels) {
    // fill in grid-depths for each met model, and area value
    final String uid = getProject().getBasin().name();
    final String stationName = computationPoint.getElementName();
    // The spatial pattern is optional; with no reference the calculator receives null.
    GridDataSet spatialPattern = (GridDataSet) Optional.ofNullable(spatialPatternGridRef)
            .map(DataReference::getData).orElse(null);
    FrequencyGridCalculator calculator = FrequencyGridCalculator.builder().frequencyGrid(precipFreqGrid.getData())
            .basinName(uid).computationPoint(stationName).depthMode(depthMode)
            .patternType(patternType).spatialPattern(spatialPattern).build();
    // While the calculator runs, its property changes reach propertyChange and are posted as
    // display messages.
    calculator.addListener(this);
    if (calculator.compute()) {
      calculator.removeListener(this);
      final Quantity result = calculator.getArea();
      ParameterValue areaValue = getAreaValue();
      // The calculator's area number is stored while the value is in unit system 2, then the value
      // is switched back to the model's unit system before it is read and reported.
      areaValue.setUnitSystem(2);
      areaValue.setValue(new HecDouble(result.getValue().doubleValue()));
      areaValue.setUnitSystem(getUnitSystem());
      final double areaSqMi = areaValue.toHecDouble().value();
      final String sOutputUnit = areaValue.getUnitsLabel();
      // A positive area is noted. A non-positive area is an error that aborts when the area is
      // undefined, and only a warning when it is defined.
      if (areaSqMi > 0.0) {
        postMessage(23413, new Object[]{areaSqMi, sOutputUnit}, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
      } else if (!getAreaValue().isDefined()) {
        postMessage(23415, new Object[]{areaSqMi, sOutputUnit}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        throw new ModelException();
      } else {
        postMessage(23415, new Object[]{areaSqMi, sOutputUnit}, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
      }
      // With no area defined, the computed area goes into the area parameter and the reduction is
      // revalidated. A non-zero count or an invalid validation result aborts the run.
      if (!getAreaValue().isDefined()) {
        getAreaParam().getParameterValue().setFrom(areaValue);
        ReductionMethod r = getReduction();
        r.setArea(getAreaValue());
        if (r.validate(this) > 0) {
          throw new ModelException();
        }
        if (!r.getValidation().isValid()) {
          throw new ModelException();
        }
      }
      // Depths are converted to millimetres in unit system 2 and to inches otherwise.
      Unit unit = getUnitSystem() == 2 ? MetricPrefix.MILLI(
              Units.METRE) : USCustomary.INCH;
      StationDistanceMap stationDistances = calculator.getDepths();
      if (isUniformDepth()) {
        // In uniform mode the single depth is keyed by the basin name.
        double val = stationDistances.getDepth(uid).to(unit).getValue().doubleValue();
        setDepthValue(new HecDouble(val));
      } else {
        for (MetStation metModel : metModels) {
          final HypotheticalStormData stormData = (HypotheticalStormData) metModel.getPrecipComputation();
          // In variable mode each station's depth is looked up by its subbasin name.
          double val = stationDistances.getDepth(stormData.getSubbasinName()).to(unit).getValue().doubleValue();
          stormData.setDepth(new HecDouble(val));
        }
      }
    } else {
      throw new ModelException();
    }
  }


  /**
   * Returns false after posting 23404 when the depth is undefined, or 23405 when its status is
   * non-zero.
   */
  private boolean validatePointDepth() {
    final ParameterValue p = getDepthParam().getParameterValue();
    if (!p.isDefined()) {
      postMessage(23404, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return false;
    } else if (p.getStatus() != 0) {
      postMessage(23405, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return false;
    }
    return true;
  }

  /**
   * Sets the storm type.
   */
  public synchronized void setStormType(final PatternKind stormType) {

    // Choosing the current kind again is a no-op. Otherwise the old pattern is disposed before the
    // new one is built.
    if (stormMethod != null) {
      if (stormMethod.getStormType() == stormType) {
        return;
      } else {
        stormMethod.dispose();
        stormMethod = null;
      }
    }

    switch (stormType) {
      case SCS_TYPE_I:
      case SCS_TYPE_IA:
      case SCS_TYPE_II:
      case SCS_TYPE_III:
        stormMethod = new ScsPattern(this);
        ((ScsPattern) stormMethod).setStormType(stormType);
        break;
      case AREA_DEPENDENT_PATTERN:
        stormMethod = new AreaDependentPattern(this);
        break;
      case SPECIFIED_PATTERN:
        stormMethod = new SpecifiedPattern(this);
        break;
      // The old pattern is already disposed and cleared here, so an unknown kind leaves
      // stormMethod null as well as throwing.
      default:
        throw new IllegalArgumentException("Unknown storm type: " + stormType);
    }
    notifyStormType(stormType);
  }

  /**
   * Copies a pattern of any known kind and binds the copy to this instance. A null pattern gives
   * null.
   */
  private StormPattern cloneStormMethod(final StormPattern stormMethod) {
    if (stormMethod == null) {
      return null;
    }
    PatternKind stormType = stormMethod.getStormType();
    StormPattern source;
    switch (stormType) {
      case SCS_TYPE_I:
      case SCS_TYPE_IA:
      case SCS_TYPE_II:
      case SCS_TYPE_III:
        source = new ScsPattern((ScsPattern) stormMethod, this);
        break;
      case AREA_DEPENDENT_PATTERN:
        source = new AreaDependentPattern((AreaDependentPattern) stormMethod, this);
        break;
      case SPECIFIED_PATTERN:
        source = new SpecifiedPattern((SpecifiedPattern) stormMethod, this);
        break;
      default:
        throw new IllegalArgumentException("Unknown storm type: " + stormType);
    }
    return source;
  }

  /**
   * Synchronized so that readers see the pattern replaced by setStormType.
   */
  public synchronized StormPattern getStormMethod() {
    return stormMethod;
  }

  public PatternKind getStormType() {
    StormPattern source = getStormMethod();
    if (source != null) {
      return source.getStormType();
    }
    return PatternKind.UNKNOWN;
  }

  /**
   * Same replace-and-notify scheme as setStormType: the same type is a no-op, and any other type
   * disposes the old reduction first.
   */
  public synchronized void setReductionMethod(final ReductionType type) {
    if (reduction != null) {
      if (reduction.getType().equals(type)) {
        return;
      } else {
        reduction.dispose();
        reduction = null;
      }
    }
    this.reduction = createReduction(type);
    notifyReduction(type);
  }

  /**
   * Switching to the frequency grid clears every subbasin depth, since the grid supplies them. The
   * area's computed flag is then resynced and listeners are told.
   */
  public synchronized void setPrecipMethod(final PatternRequirement method) {
    if (precipMethod == method) {
      return;
    }
    precipMethod = method;
    if (precipMethod == PatternRequirement.PRECIP_FREQ_GRID) {
      resetDepthValues();
    }
    syncFreqGridFlag();
    notifyParamsChanged();
  }

  /**
   * Listeners are notified only when the reference actually changes.
   */
  public synchronized void setPrecipFreqGrid(final DataReference freqGrid) {
    if (!Objects.equals(freqGrid, this.precipFreqGrid)) {
      this.precipFreqGrid = freqGrid;
      notifyGridChanged();
    }
  }

  /**
   * Listeners are notified only when the point actually changes.
   */
  public synchronized void setComputationPoint(final BasinElement mapping) {
    if (!mapping.equals(this.computationPoint)) {
      this.computationPoint = mapping;
      notifyBasinChanged();
    }
  }

  /**
   * USER_SPECIFIED maps to ParametricArea and PARAMETRIC to ParametricReduction. Any other type
   * throws.
   */
  private ReductionMethod createReduction(final ReductionType type) {
    ReductionMethod reductionMethod;
    switch (type) {
      case NONE:
        reductionMethod = new NoReduction(this);
        break;
      case TP_40_TP_49:
        reductionMethod = new Tp40Reduction(this);
        break;
      case USER_SPECIFIED:
        reductionMethod = new ParametricArea(this);
        break;
      case PARAMETRIC:
        reductionMethod = new ParametricReduction(this);
        break;
      default:
        throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
    }
    return reductionMethod;
  }

  /**
   * NONE and TP_40_TP_49 are rebuilt fresh, while the two parametric kinds are copied from the
   * source reduction.
   */
  private ReductionMethod cloneReduction(final ReductionMethod reduction) {
    ReductionType type = reduction.getType();
    ReductionMethod reductionMethod;
    switch (type) {
      case NONE:
        reductionMethod = new NoReduction(this);
        break;
      case TP_40_TP_49:
        reductionMethod = new Tp40Reduction(this);
        break;
      case USER_SPECIFIED:
        reductionMethod = new ParametricArea((ParametricArea) reduction, this);
        break;
      case PARAMETRIC:
        reductionMethod = new ParametricReduction((ParametricReduction) reduction, this);
        break;
      default:
        throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
    }
    return reductionMethod;
  }

  public synchronized ReductionMethod getReduction() {
    return reduction;
  }

  /**
   * @return the depth-area reduction; see getReduction
   */
  public ReductionMethod getReductionMethod() {
    return getReduction();
  }

  /**
   * Reports UNDEFINED when no reduction is set.
   */
  public ReductionType getReductionType() {
    ReductionMethod method = getReduction();
    if (method != null) {
      return method.getType();
    }
    return ReductionType.UNDEFINED;
  }

  private synchronized UncertaintyParameter getAreaParam() {
    return areaParam;
  }

  /**
   * Copies the given value into the area parameter and tells area listeners. It always returns
   * true.
   */
  @Override
  public synchronized boolean accepts(final ParameterValue areaValue) {
    getAreaParam().getParameterValue().copyFrom(areaValue);
    onItemChanged(getAreaParam());
    return true;
  }

  private void setAreaValue(final HecDouble val) {
    setDoubleValue(getAreaParam(), val);
  }

  public int setAreaText(final String text) {
    return setStringValue(getAreaParam(), text);
  }

  /**
   * The area is marked computed exactly when precipMethod is the frequency grid. It must be called
   * after every change to precipMethod.
   */
  private void syncFreqGridFlag() {
    areaParam.getParameterValue().setComputed(precipMethod == PatternRequirement.PRECIP_FREQ_GRID);
  }

  /**
   * Wraps the stored area in a new ParameterValue for callers.
   */
  public ParameterValue getAreaValue() {
    return new ParameterValue(getAreaParam().getParameterValue());
  }

  private synchronized UncertaintyParameter getDepthParam() {
    return depthParam;
  }

  private void setDepthValue(final HecDouble val) {
    setDoubleValue(getDepthParam(), val);
  }

  /**
   * @return the point depth of the storm; see getDepthValue
   */
  public ParameterValue getDepth() {
    return getDepthValue();
  }

  /**
   * The basin model of the computation point: that of the run computing, or the loaded model of
   * the point's basin.
   *
   * @return the basin model, or null when neither is at hand
   */
  public BasinModel getBasinModel() {
    if (getProject() != null) {
      return getProject().getBasin();
    }
    if (computationPoint == null || computationPoint.isEmpty()) {
      return null;
    }
    BasinProxy proxy = DataStore.getProject().getBasinProxy(computationPoint.getBasinName());
    if (proxy == null || !proxy.isLoaded()) {
      return null;
    }
    // The model is acquired and released at once, then returned.
    BasinModel model = proxy.acquire();
    proxy.release();
    return model;
  }

  public void setDepthText(final String text) {
    setStringValue(getDepthParam(), text);
  }

  public ParameterValue getDepthValue() {
    return new ParameterValue(getDepthParam().getParameterValue());
  }

  /**
   * Writes the method section in a fixed order, then End:, and then appends the superclass report.
   * It returns the superclass result.
   */
  @Override
  public int writeReport(final PrintWriter out) {
    out.println();
    out.println("Precip Method Parameters: " + getMethod().toString());

    writeModifiedInfo(out);

    // Precip Method
    if (precipMethod != null) {
      if (precipMethod == PatternRequirement.POINT_DEPTH) {
        out.println("     Precipitation Method: " + PatternRequirement.POINT_DEPTH);
        getDepthParam().printTo(out);
      }

      if (precipMethod == PatternRequirement.PRECIP_FREQ_GRID) {
        out.println("     Precipitation Method: " + PatternRequirement.PRECIP_FREQ_GRID);
        if (precipFreqGrid != null) {
          out.println("     Precip-Freq Grid Name: " + precipFreqGrid.getName());
        }
        if (computationPoint != null && !computationPoint.isEmpty()) {
          out.println("     Computation Point Basin Name: " + computationPoint.getBasinName());
          out.println("     Computation Point Element Name: " + computationPoint.getElementName());
        }
      }
    }

    final StormPattern source = getStormMethod();
    if (source != null) {
      source.writeReport(out);
    }

    ReductionMethod method = getReduction();
    // The area is printed only when the pattern or the reduction uses it.
    if (usesDepthAreaReduction()) {
      getAreaParam().printTo(out);
    }

    if (method != null) {
      method.writeReport(out);
    }

    // Pattern type
    if (isUniformDepth()) {
      // The depth mode is always written as Yes or No.
      out.println("     Uniform Depth: Yes");
    } else {
      out.println("     Uniform Depth: No");
    }
    if (patternType != PatternType.UNKNOWN) {
      out.println("     Spatial Pattern Type: " + patternType);
      if (isPatternGrid()) {
        if (spatialPatternGridRef != null) {
          out.println("     Spatial Pattern Grid Name: " + spatialPatternGridRef.getName());
        }
      }
    }

    out.println("End:");

    return super.writeReport(out);
  }

  /**
   * True for the area-dependent pattern, or for TP_40_TP_49, USER_SPECIFIED or PARAMETRIC
   * reductions. NONE, an undefined type and a missing reduction give false.
   */
  private boolean usesDepthAreaReduction() {
    if (getStormType() == PatternKind.AREA_DEPENDENT_PATTERN) {
      return true;
    }
    ReductionMethod method = getReduction();
    if (method == null) {
      return false;
    }
    ReductionType type = method.getType();
    return type == ReductionType.TP_40_TP_49 || type == ReductionType.USER_SPECIFIED || type ==
            ReductionType.PARAMETRIC;
  }

  /**
   * Applies the parameter lines with notifications held off, and turns them back on at the end. It
   * stops at the first End line, and lines already marked done are skipped.
   */
  public void loadParameters(final List<ParameterLine> lines) {
    setNotifying(false);

    // The precipitation method is applied before the remaining keys.
    lines.stream().filter(l -> l.key.equals("PrecipitationMethod")).findAny().ifPresentOrElse(
            l -> setPrecipMethod(Objects.requireNonNull(PatternRequirement.fromString(l.value))),
            () -> setPrecipMethod(PatternRequirement.POINT_DEPTH));

    // The basin and element names are gathered here and built into the computation point after the
    // loop.
    BasinElementBuilder builder = BasinElement.builder();
    for (ParameterLine line : lines) {
      if (line.done) {
        continue;
      }
      // Only storm area and storm depth are handled by id; every other key falls through to the
      // name checks below.
      ParamId paramId = ParamId.fromString(line.key);
      switch (paramId) {
        case STORM_AREA -> {
          HecDouble hd = UncertaintyParameter.parseHecDouble(line.value);
          setAreaValue(hd);
          line.done = true;
          continue;
        }
        case STORM_DEPTH -> {
          HecDouble hd = UncertaintyParameter.parseHecDouble(line.value);
          setDepthValue(hd);
          line.done = true;
          continue;
        }
      }

      // A recognised type builds a new pattern, which is handed the whole list to read its own
      // keys. An unrecognised type is marked done and ignored.
      if (line.key.equalsIgnoreCase("StormType")) {
        PatternKind type = PatternKind.fromString(line.value);
        line.done = true;
        if (type != PatternKind.UNKNOWN) {
          setStormType(type);
          StormPattern source = getStormMethod();
          source.loadParameters(lines);
        }
        continue;
      } else if (line.key.equalsIgnoreCase("Depth-AreaReductionMethod")) {
        ReductionType type = ReductionType.fromString(line.value);
        line.done = true;
        if (type != ReductionType.UNDEFINED) {
          setReductionMethod(type);
          ReductionMethod method = getReduction();
          method.loadParameters(lines);
        }
        continue;
      } else if (line.key.equalsIgnoreCase("PrecipitationMethod")) {
        precipMethod = PatternRequirement.fromString(line.value);
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("Precip-FreqGridName")) {
        String gridName = line.value;
        DataReference freqGrid = DataStore.getGridManager().find(gridName, DataType.PRECIPITATION_FREQUENCY);
        if (freqGrid == null) {
          freqGrid = DataReference.create(gridName, DataType.PRECIPITATION_FREQUENCY);
        }
        setPrecipFreqGrid(freqGrid);
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("ComputationPointBasinName")) {
        builder.basinName(line.value);
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("ComputationPointElementName")) {
        builder.elementName(line.value);
        line.done = true;
        continue;
      } else if (line.key.compareToIgnoreCase("UniformDepth") == 0) {
        if (line.value.compareToIgnoreCase("Yes") == 0) {
          setDepthMode(DepthMode.UNIFORM_DEPTH);
        } else if (line.value.compareToIgnoreCase("No") == 0) {
          setDepthMode(DepthMode.VARIABLE_DEPTH);
        }
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SpatialPatternType")) {
        setPatternType(PatternType.fromString(line.value));
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SpatialPatternGridName")) {
        String gridName = line.value;
        DataReference patternGrid = DataStore.getGridManager().find(gridName, GRID_TYPE);
        if (patternGrid == null) {// Need to make one.
          patternGrid = DataReference.create(gridName, GRID_TYPE);
        }
        setSpatialPatternGrid(patternGrid);
        line.done = true;
        continue;
      } else if (line.key.equalsIgnoreCase("End")) {
        line.done = true;
        break;
      }
    }
    // Assigned directly, so listeners are not told about the new point even when it differs.
    computationPoint = builder.build();
    // Resynced because precipMethod may have been reassigned inside the loop.
    syncFreqGridFlag();

    setNotifying(true);
  }

  @Override
  public int applyRange(String basinName, String oldName, DataType context) {
    // Sums the counts from the superclass, the reduction and the pattern; both of the latter must
    // be set.
    return super.applyRange(basinName, oldName, context) + getReduction()
            .applyRange(basinName, oldName, context) + getStormMethod().applyRange(basinName,
            oldName, context);
  }

  @Override
  public void collectItems2(final DataChangeSet changes) {
    // Superclass items are collected first, then this method's own items.
    super.collectItems2(changes);
    collectItems(changes);

  }

  /**
   * Builds one station's computation data with its start time set to the last modification time.
   * Any exception posts 23401 with the station name and returns null.
   */
  @Override
  public PrecipComputation createComputation(final MetStation meteorology) {
    try {
      PrecipComputation model = new HypotheticalStormData(getUnitSystem(), meteorology);
      model.setStartTime(getLastModifiedTime());
      return model;
    } catch (Exception e) {
      ErrorProcessor.notifyError(23401, new Object[]{meteorology.getName()}, ErrorLevel
              .ERROR, ErrorDestination.DISPLAYLIST);
    }
    return null;
  }

  /**
   * Copies a station's hypothetical-storm data for another station. The source must be
   * HypotheticalStormData; failures post 23401 and return null.
   */
  public PrecipComputation cloneMetStorm(final PrecipComputation source,
                                         final MetStation meteorology) {
    try {
      return new HypotheticalStormData((HypotheticalStormData) source, meteorology);
    } catch (Exception e) {
      ErrorProcessor.notifyError(23401, new Object[]{meteorology.getName()}, ErrorLevel.ERROR,
                                 ErrorDestination.DISPLAYLIST);
    }
    return null;
  }

  @Override
  public PrecipComputation createComputationFrom(final PrecipComputation source,
                                                   final MetStation meteorology,
                                                   final PrecipGageGroup neededDirectories) {
    return cloneMetStorm(source, meteorology);
  }

  @Override
  public void collectItems(final DataChangeSet changes) {
    getReduction().collectItems(changes);

    StormPattern source = getStormMethod();
    if (source != null) {
      source.collectItems(changes);
    }

    // Precip Method
    if (precipMethod == PatternRequirement.PRECIP_FREQ_GRID && precipFreqGrid != null) {
      changes.add(new DataChange(changes, precipFreqGrid.getName(), precipFreqGrid.getType()));
    }
  }

  /**
   * Collects the pattern's parameters and the reduction's parameters. The depth is added only in
   * uniform mode, and the spatial grid parameter only for a pattern-grid type.
   */
  @Override
  public List<Parameter<?>> getParameters() {
    List<Parameter<?>> values = new ArrayList<>(stormMethod.getParameters());

    if (reduction != null) {
      values.addAll(getReduction().getParameters());
    }
    if (isUniformDepth()) {
      values.add(getDepthParam());
    }
    if (isPatternGrid()) {
      values.add(getSpatialGridParam());
    }
    return values;
  }

  /**
   * The three string ids are routed to the pattern, the reduction curve or the spatial grid, and
   * each returns 1. Anything else is parsed as a number and passed to checkValue. The curve name
   * needs a ParametricArea reduction, or the cast fails.
   */
  @Override
  public int assignString(final Parameter<?> param, final String value) {
    if (param.getId() == ParamId.STORM_PATTERN) {
      stormMethod.setPattern(value);
      return 1;
    }
    if (param.getId() == ParamId.STORM_AREA_REDUCTION_CURVE) {
      ParametricArea para = (ParametricArea) getReduction();
      para.setCurveName(value);
      return 1;
    }
    if (param.getId() == ParamId.SPATIAL_PATTERN_GRID) {
      setSpatialGridName(value);
      return 1;
    }
    return checkValue(param, new HecDouble(value));
  }

  /**
   * Returns 1 when a known id is set and 0 for ids that are not a ParamId. The four exponent and
   * factor ids need a ParametricReduction; other ids throw.
   */
  @Override
  public int checkValue(final Parameter<?> param, final HecDouble value) {
    int changes = 0;
    if (param.getId() instanceof ParamId) {
      ParamId id = (ParamId) param.getId();
      switch (id) {
        case STORM_AREA -> {
          setAreaValue(value);
          changes++;
        }
        case STORM_DEPTH -> {
          setDepthValue(value);
          changes++;
        }
        case NORMALIZATION_FACTOR -> {
          ((ParametricReduction) getReduction()).setNormalizationFactor(value);
          changes++;
        }
        case CONSTANT_EXPONENT -> {
          ((ParametricReduction) getReduction()).setConstantExponent(value);
          changes++;
        }
        case DYNAMIC_EXPONENT -> {
          ((ParametricReduction) getReduction()).setDynamicExponent(value);
          changes++;
        }
        case HOLDER_EXPONENT -> {
          ((ParametricReduction) getReduction()).setHolderExponent(value);
          changes++;
        }
        default -> throw new IllegalArgumentException("parameter type = " + id);
      }
    }
    return changes;
  }

  /**
   * Ids that are not a ParamId give an empty ParameterValue. The four parametric ids need a
   * ParametricReduction.
   */
  @Override
  public ParameterValue getValue2(final Parameter<?> param) {
    ParameterValue value = new ParameterValue();
    ReductionMethod method = getReduction();
    if (param.getId() instanceof ParamId) {
      ParamId id = (ParamId) param.getId();
      switch (id) {
        case STORM_AREA -> value = getAreaValue();
        case STORM_DEPTH -> value = getDepthValue();
        case NORMALIZATION_FACTOR -> value = ((ParametricReduction) method).getNormalizationFactor();
        case CONSTANT_EXPONENT -> value = ((ParametricReduction) method).getConstantExponent();
        case DYNAMIC_EXPONENT -> value = ((ParametricReduction) method).getDynamicExponent();
        case HOLDER_EXPONENT -> value = ((ParametricReduction) method).getHolderExponent();
        default -> throw new IllegalArgumentException("parameter type = " + id);
      }
    }
    return value;
  }

  /**
   * The first case-insensitive name match in the registry is copied and given the requested
   * precision. No match throws.
   */
  public static Parameter<?> createParameterByName(final String name, final int decimals) {
    for (Parameter<?> para : PARAMETERS) {
      if (para.getName().equalsIgnoreCase(name)) {
        Parameter<?> result = para.copy();
        result.setPrecision(decimals);
        return result;
      }
    }
    throw new IllegalArgumentException(name + " is not a valid HypotheticalStorm parameter");
  }

  /**
   * Same as the name lookup, but matches by identity of the id.
   */
  public static Parameter<?> createParameterById(final ParamId id, final int decimals) {
    for (Parameter<?> p : PARAMETERS) {
      if (p.getId() == id) {
        Parameter<?> result = p.copy();
        result.setPrecision(decimals);
        return result;
      }
    }
    throw new IllegalArgumentException(id + " is not a valid HypotheticalStorm parameter");
  }

  /**
   * Listeners are the group members implementing StormListener. The list is rebuilt on every call,
   * and is empty while notifications are held off.
   */
  private List<StormListener> stormListeners() {
    List<StormListener> listeners = new ArrayList<>();
    if (!isNotifying()) {
      return listeners;
    }
    Collection<MetGroupMember> comps = getVisible();
    for (MetGroupMember comp : comps) {
      if (comp instanceof StormListener) {
        listeners.add((StormListener) comp);
      }
    }

    return listeners;
  }

  /**
   * Each notifier first calls setHidden(true), then calls the matching StormListener callback on
   * every current listener. When notifications are held off there are no listeners.
   */
  private void notifyStormType(PatternKind type) {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.stormTypeChanged(type);
    }
  }

  private void notifyReset() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.depthModeChanged();
    }
  }

  private void notifyReduction(ReductionType type) {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.reductionTypeChanged(type);
    }
  }

  private void notifyParamsChanged() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.precipMethodChanged();
    }
  }

  private void notifyGridChanged() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.precipFreqGridChanged();
    }
  }

  private void notifyBasinChanged() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.computationPointChanged();
    }
  }

  private void notifyPatternChanged() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.patternTypeChanged();
    }
  }

  private void notifyGridNameChanged() {
    setHidden(true);
    for (StormListener l : stormListeners()) {
      l.spatialPatternGridChanged();
    }
  }

  /**
   * Listeners get a new ParameterValue built from the item's value. Only area and depth changes
   * are forwarded, and setHidden(true) runs after the loop, even with no listeners.
   */
  @Override
  protected void onItemChanged(final Parameter<?> item) {
    final ParameterValue value = new ParameterValue((ParameterValue) item.getValue());
    ParamId id = (ParamId) item.getId();
    for (StormListener l : stormListeners()) {
      switch (id) {
        case STORM_AREA -> l.areaChanged(value);
        case STORM_DEPTH -> l.depthChanged(value);
        default -> {
        }
      }
    }
    setHidden(true);
  }

  /**
   * Releases the evaluator and both grid links before the superclass cleanup. Each one is
   * null-checked, since bindGrids may not have created it.
   */
  @Override
  public void dispose3() {
    if (evaluator != null) {
      evaluator.detach();
    }
    if (precipGridLink != null) {
      precipGridLink.dispose();
    }
    if (spatialGridLink != null) {
      spatialGridLink.dispose();
    }
    super.dispose3();
  }

  public PatternRequirement getPrecipMethod() {
    return precipMethod;
  }

  public DataReference getPrecipFreqGrid() {
    return precipFreqGrid;
  }

  /**
   * Handles a renamed grid by matching a reference built from the old name and type. The frequency
   * grid is checked first, and only one reference is replaced per call, which adds 1 to the
   * superclass count.
   */
  @Override
  public int applyDataSet(String currentName, String newName, DataType type) {
    int count = super.applyDataSet(currentName, newName, type);
    DataReference selected = DataReference.create(currentName, type);
    if (selected.equals(precipFreqGrid)) {
      setPrecipFreqGrid(DataStore.getGridManager().find(newName, type));
      ++count;
    } else if (selected.equals(spatialPatternGridRef)) {
      setSpatialPatternGrid(DataStore.getGridManager().find(newName, type));
      ++count;
    }
    return count;
  }

  public synchronized BasinElement getComputationPoint() {
    return computationPoint;
  }

  public synchronized DepthMode getDepthMode() {
    return depthMode;
  }

  private synchronized boolean isUniformDepth() {
    return depthMode == DepthMode.UNIFORM_DEPTH;
  }

  /**
   * True only for variable depth combined with the point-depth method.
   */
  public synchronized boolean isVariableDepthPoint() {
    return depthMode == DepthMode.VARIABLE_DEPTH && precipMethod == PatternRequirement.POINT_DEPTH;
  }

  /**
   * Switching to uniform depth clears every subbasin's own depth; either switch notifies
   * listeners.
   */
  public synchronized void setDepthMode(final DepthMode depthMode) {
    if (this.depthMode == depthMode) {
      return;
    }
    this.depthMode = depthMode;
    if (isUniformDepth()) {
      resetDepthValues();
    }
    notifyReset();
  }

  /**
   * Resets the depth of every hypothetical storm component to an empty value.
   */
  private void resetDepthValues() {
    // Only stations whose computation is HypotheticalStormData are reset; others are skipped.
    getModel().listSubbasins().stream().map(MetStation::getPrecipComputation).filter(HypotheticalStormData.class::isInstance)
            .map(HypotheticalStormData.class::cast).forEach(data -> data.setDepth(new HecDouble()));
  }

  private synchronized boolean isPatternGrid() {
    return PatternType.PATTERN_GRID == patternType;
  }

  public synchronized PatternType getPatternType() {
    return patternType;
  }

  public synchronized void setPatternType(final PatternType patternType) {
    if (this.patternType == patternType) {
      return;
    }
    this.patternType = patternType;
    notifyPatternChanged();
  }

  public DataReference getSpatialPatternGrid() {
    return spatialPatternGridRef;
  }

  /**
   * Setting null keeps the previous name in spatialGridParam, but listeners are still notified of
   * the change.
   */
  public synchronized void setSpatialPatternGrid(final DataReference pattern) {
    if (!Objects.equals(pattern, spatialPatternGridRef)) {
      spatialPatternGridRef = pattern;
      if (spatialPatternGridRef != null) {
        spatialGridParam.setValue(spatialPatternGridRef.getName());
      }
      notifyGridNameChanged();
    }
  }

  /**
   * Ignored unless the pattern type is a grid. A null or blank name clears the reference;
   * otherwise the grid is looked up by name.
   */
  private void setSpatialGridName(final String name) {
    if (patternType == PatternType.PATTERN_GRID) {
      if (name == null || name.isBlank()) {
        setSpatialPatternGrid((DataReference) null);
      } else {
        setSpatialPatternGrid(DataStore.getGridManager().find(name, GRID_TYPE));
      }
    }
  }

  private SamplerParameter getSpatialGridParam() {
    return spatialGridParam;
  }

  /**
   * Receives the calculator's events during computeFreqGridDepths and posts each new value's text
   * to the display list.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    ErrorProcessor.notifyError(String.valueOf(evt.getNewValue()),
                               ErrorDestination.DISPLAYLIST);
  }
}
