/*
 * Holds the inputs of a long-term debris-flow erosion model for one subbasin and computes erosion
 * from them. Values arrive from saved key lines through assignSizes, from text through the public
 * setters, or through setDoubleValue and setStringValue, and addTotals posts one error for each
 * missing or bad value. updateStores caches basin length, burn area and relief, and erosionFor
 * reads those cached numbers together with burnDate, so updateStores and a set burn date must come
 * before getSegmentCount. getSegmentCount builds runoff events above the flow threshold, sets each
 * event's erosion, then groups the events into periods. A burn-date change reaches
 * BurnDateListener instances, while other changes are routed by registerSeries.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.SamplerParameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *   Defines annual sediment yields for burned areas.
 */
public class UsgsLongTermDebrisFlow extends ErosionModel implements ErosionParameterHolder {

  /**
   * Static templates holding each parameter's name and default value; the constructor copies them
   * per instance, and createParameter copies them by name.
   */
  private final static UncertaintyParameter concentrationExponentParam = 
          new UncertaintyParameter(UsgsLongTermParameter.CONCENTRATION_EXPONENT,
          new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
  
  private final static UncertaintyParameter flowRateThresholdParam =
          new UncertaintyParameter(UsgsLongTermParameter.FLOW_RATE_THRESHOLD,
          new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

  private final static UncertaintyParameter burnAreaParam = 
          new UncertaintyParameter(UsgsLongTermParameter.TOTAL_BURN_AREA,
          new ParameterValue(0.0, 100.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2"));
  
  private final static UncertaintyParameter reliefParam = 
          new UncertaintyParameter(UsgsLongTermParameter.RELIEF,
          new ParameterValue(0.01, 5000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

  private final static SamplerParameter gradationCurveParam = 
          new SamplerParameter(UsgsLongTermParameter.GRADATION_CURVE);
  
  /**
   * Filled once in the static block with all five templates; createParameter returns the first
   * case-insensitive name match in this order.
   */
  private static final List<Parameter<?>> parameterList = new ArrayList<>();

  static {
    parameterList.add(concentrationExponentParam);
    parameterList.add(flowRateThresholdParam);
    parameterList.add(reliefParam);
    parameterList.add(burnAreaParam);
    parameterList.add(gradationCurveParam);
  }

  private final UncertaintyParameter concentrationExponent;
  private final UncertaintyParameter flowRateThreshold;
  private final UncertaintyParameter relief;
  private final UncertaintyParameter totalBurnArea;
  /**
   * Null until it is set, and again after setBurnDate receives an empty string; addTotals reports
   * a null date as an error.
   */
  private LocalDate burnDate;
  private final SamplerParameter gradationCurve;

  /**
   * Snapshots set by updateStores and read only by erosionFor; a later parameter change is not
   * seen until updateStores runs again.
   */
  private double basinLength;
  private double burnArea;
  private double reliefValue;

  public UsgsLongTermDebrisFlow(Subbasin subbasin) {
    super(subbasin);
    // The segment count sizes relief, burn area and concentration exponent through their copy
    // constructors, while the flow-rate threshold is copied without it and given the value 0.03.
    int n = subbasin.getSegmentCount();
    flowRateThreshold = new UncertaintyParameter(flowRateThresholdParam);
    flowRateThreshold.setPrecision(2);
    flowRateThreshold.setHecDouble(new HecDouble(0.03, 3));
    flowRateThreshold.setPrecision(n);
    relief = new UncertaintyParameter(reliefParam,n);
    totalBurnArea = new UncertaintyParameter(burnAreaParam,n);
    concentrationExponent = new UncertaintyParameter(concentrationExponentParam,n);
    gradationCurve = new SamplerParameter(gradationCurveParam);
    burnDate = null;
  }

  /**
   * Every parameter, including the gradation curve, is copied through its copy constructor; the
   * burn date is an immutable LocalDate and is shared.
   */
  public UsgsLongTermDebrisFlow(UsgsLongTermDebrisFlow other, Subbasin subbasin) {
    super(other, subbasin);
    flowRateThreshold = new UncertaintyParameter(other.flowRateThreshold);
    relief = new UncertaintyParameter(other.relief);
    totalBurnArea = new UncertaintyParameter(other.totalBurnArea);
    concentrationExponent = new UncertaintyParameter(other.concentrationExponent);
    gradationCurve = new SamplerParameter(other.gradationCurve);
    burnDate = other.getBurnDate();
  }

  @Override
  public ErosionMethod getErosionMethod() {
    return ErosionMethod.USGS_LONG_TERM;
  }
  
  @Override
  public void setTimeStep(int precision) {
    // Only these three take the precision; the concentration exponent keeps its own.
    flowRateThreshold.setPrecision(precision);
    relief.setPrecision(precision);
    totalBurnArea.setPrecision(precision);
  }
  
  @Override
  public synchronized void copyFrom(ErosionModel other) {
    // Does nothing unless other is the same model type; the gradation curve is not copied, and
    // listeners hear about the burn date only when it changes.
    if (other instanceof UsgsLongTermDebrisFlow) {
      UsgsLongTermDebrisFlow basin = (UsgsLongTermDebrisFlow) other;
      setFlowRateThresholdDouble(basin.getFlowRateThreshold().getHecDouble());
      setReliefDouble(basin.getRelief().getHecDouble());
      setTotalBurnAreaDouble(basin.getTotalBurnArea().getHecDouble());
      setBurnDateValue(basin.getBurnDate());
      setConcentrationExponentDouble(basin.getConcentrationExponent().getHecDouble());
    }
  }
  
  @Override
  public int assignSizeClasses(List<ParameterLine> lines) {
    return 0;
  }

  @Override
  public int addTotals(MessagePoster errorHandler) {
    // Starts from the base-class count; each failed check below posts one ERROR to the display
    // list and adds one to it.
    int errorCount = super.addTotals(errorHandler);
    int messageId;
    ErrorLevel errorLevel;
    Object[] args = new Object[1];
    args[0] = getModel().getName();
    LocalDate burnDate = getBurnDate();
    if ( burnDate == null ) {
      messageId = 46650;
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    else {
      AbstractComputeRun project = getProject();
      // Without a compute run, only the burn date's presence is checked. With one, isAfter is
      // strict, so a burn date equal to the run's end date passes and one a day later is an error.
      if ( project != null ) {
        LocalDateTime computeEndTime = project.getEndTime();
        if ( burnDate.isAfter(computeEndTime.toLocalDate()) ) {
          messageId = 46656;
          args = new Object[3];
          args[0] = DateTimes.formatLocalDate(burnDate);
          args[1] = getModel().getName();
          args[2] = DateTimes.formatDatePart(computeEndTime);
          errorLevel = ErrorLevel.ERROR;
          errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
          ++errorCount;
        }
      }
    }
    
    // Check Total Burn Area
    ParameterValue pv = getTotalBurnArea();
    // An unset area and a set area with a nonzero status post different messages, and at most one
    // of the two is posted.
    if ( !pv.isSet() ) {
      messageId = 46651;
      args = new Object[1];
      args[0] = getModel().getName();
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    else {
      if ( pv.getStatus() != 0 ) {
        messageId = 46652;
        args = new Object[1];
        args[0] = getModel().getName();
        errorLevel = ErrorLevel.ERROR;
        errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
        ++errorCount;
      }
    }

    // Check Relief
    pv = getRelief();
    // The same two checks as the burn area, but here both outcomes post message 46653.
    if ( !pv.isSet() ) {
      messageId = 46653;
      args = new Object[1];
      args[0] = getModel().getName();
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    else if ( pv.getStatus() != 0 ) {
      messageId = 46653;
      args = new Object[1];
      args[0] = getModel().getName();
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    // Check Flow Rate Threshold    
    pv = getFlowRateThreshold();
    // These three checks exclude one another: unset, then bad status, then the raw value, and the
    // last two share a message id.
    if ( !pv.isSet() ) {
      messageId = 46657;
      args = new Object[1];
      args[0] = getModel().getName();
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    else if ( pv.getStatus() != 0 ) {
      messageId = 46658;
      args = new Object[1];
      args[0] = getModel().getName();
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    else {
      // values below 0.035 are rejected
      if ( pv.getRawValue().value() < 0.035 ) {
        // The comparison is strict: 0.035 passes and 0.0349 fails.
        messageId = 46658;
        args = new Object[1];
        args[0] = getModel().getName();
        errorLevel = ErrorLevel.ERROR;
        errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
        ++errorCount;
      }
    }
    return errorCount;
  }

  @Override
  public void updateStores() {
    // The base class's stores are refreshed first; the three numbers cached here feed erosionFor.
    super.updateStores();
    basinLength = getModel().getBasinLength().getNumber().value();
    burnArea = totalBurnArea.getValue().getNumber().value();
    reliefValue = relief.getValue().getNumber().value();
  }

  @Override
  public void setActive(boolean active) {
  }

  /**
   * Computes erosion at each segment with flow above the threshold.
   *
   * @return always 0
   */
  @Override
  public int getSegmentCount() {
    int n=0;
    Subbasin subbasin = getModel();
    // Events are built from the subbasin and the flow-rate threshold. When none qualify, a NOTE is
    // posted rather than an error, and the loop below runs over an empty list.
    List<RunoffEvent> segments = RunoffEvent.create(subbasin, getFlowRateThreshold());
    if ( segments.size() == 0 ) {
      int messageId = 46655;
      Object[] args = new Object[1];
      args[0] = subbasin.getName();
      ErrorLevel errorLevel = ErrorLevel.NOTE;
      ErrorProcessor.notifyError(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
    }
    
    // compute erosion at each segment
    for (RunoffEvent segment : segments) {
      // Each event's volume is overwritten with its erosion before the events are grouped into
      // periods.
      segment.volume = erosionFor(segment);
    }
    //compute erosion for each period;
    computeErosionPeriods(segments);
    return n;
  }
  
  /**
   * Evaluates E = exp(6.07 + 0.71 ln Q + 0.22 ln B − 0.24 ln(t/365.25) + 0.49 ln L + 0.03 √R),
   * where Q is the event flow, B the burn area, L the basin length, R the relief and t the days
   * from the burn to the event date. Events before the burn return 0, and a zero flow, area or
   * length drives the exponent to negative infinity, which also gives 0.
   */
  private double erosionFor(RunoffEvent block) {
    double a=0;
    double daysPerYear = 365.25;
    final double A1 = 6.07;
    final double A2 = 0.71;
    final double A3 = 0.22;
    final double A4 = 0.49;
    final double A5 = 0.03;
    final double A6 = 0.24;
    LocalDate currentDate = block.time.toLocalDate();
    // LocalDate.until counts whole days and is negative when the event precedes the burn; a null
    // burnDate throws here.
    double daysSinceBurn = burnDate.until(currentDate,ChronoUnit.DAYS);
    if ( daysSinceBurn == 0 ) {
      // A same-day event counts as one day old: t/365.25 ≈ 0.00274, whose log ≈ −5.90 adds about
      // 1.42 to the exponent, while at 730 days the time term subtracts about 0.17.
      daysSinceBurn = 1;
    }
    if (daysSinceBurn > 0) {
      // compute erosion for the segment
      a = Math.exp(A1 + A2 * Math.log(block.flow) + A3 * Math.log(burnArea) - A6 * Math.log(daysSinceBurn / daysPerYear) + A4 * Math.log(basinLength) + A5 * Math.sqrt(reliefValue));
    }
    return a;
  }


  @Override
  public void initialize() {
    // Replaces the inherited tally with a fresh SedimentLoadTally, discarding whatever the
    // previous one held.
    tally = new SedimentLoadTally();
  }
  
  @Override
  public synchronized void writeReport(PrintWriter writer) {
    // After the base-class block come the four numeric parameters that are set, then the burn date
    // if present, then the closing line; the gradation curve is not written.
    super.writeReport(writer);
    writeParameter(writer,getConcentrationExponent());    
    writeParameter(writer,getRelief());    
    writeParameter(writer,getTotalBurnArea());    
    writeParameter(writer,getFlowRateThreshold());
    LocalDate burnDate = getBurnDate();
    if ( burnDate != null ) {
      writer.println("     " + "Burn Date: " + DateTimes.formatDateValue(burnDate));
    }
    writer.println("     " + "End Erosion:");
  }
  
  
  private void writeParameter(PrintWriter writer, ParameterValue parameter) {
    // Each line is the internal name, a colon and the value formatted with 2, for example "Relief:
    // " followed by the relief; an unset parameter writes nothing.
    if ( parameter.isSet() )
      writer.println("     " + parameter.getOption().getInternalName() + ": " + parameter.formatValue(2));
  }
  
  /**
   * Reads the erosion parameters from the given lines.
   */
  @Override
  public void assignSizes(List<ParameterLine> lines) {
    // Lines already marked done are skipped and each handled key is marked done. The loop ends at
    // EndErosion and leaves any later lines untouched.
    super.assignSizes(lines);
    // A single ParameterValue is reused as a parse buffer, and each parsed number goes straight to
    // its setter.
    ParameterValue pv = new ParameterValue();
    for (ParameterLine line : lines) {
      if ( line.done ) continue;
      // should be in the form:
      // key = value.
      UsgsLongTermParameter which = UsgsLongTermParameter.fromNoBlanksName(line.key);
      // Keys match by blank-free, case-insensitive name. An unknown key gives UNDEFINED and falls
      // through to the burn-date and end checks, while a known key with no case here, such as the
      // gradation curve, reaches default and throws.
      switch (which) {
      case CONCENTRATION_EXPONENT:
        line.done = true;
        pv.parseValue(line.value,2);
        setConcentrationExponentDouble(pv.getHecDouble());
        break;
      case RELIEF:
        line.done = true;
        pv.parseValue(line.value,2);
        setReliefDouble(pv.getHecDouble());
        break;
      case TOTAL_BURN_AREA:
        line.done = true;
        pv.parseValue(line.value,2);
        setTotalBurnAreaDouble(pv.getHecDouble());
        break;
      case FLOW_RATE_THRESHOLD:
        line.done = true;
        pv.parseValue(line.value,2);
        setFlowRateThresholdDouble(pv.getHecDouble());
        break;
      case UNDEFINED:
        break;
      default:
        throw new IllegalArgumentException("Unknown parameter type: " +
              which);
      }
      if (line.done)
        continue;

      if (line.key.equalsIgnoreCase("BurnDate")) {
        line.done = true;
        // Uses parseDateFlexible, unlike setBurnDate, which uses parseDate and treats an empty
        // string as a clear.
        LocalDate burnDate = DateTimes.parseDateFlexible(line.value);
        setBurnDateValue(burnDate);
        continue;
      }
      // end of the erosion block - so just stop.
      if (line.key.equalsIgnoreCase("EndErosion")) {
        line.done = true;
        break;
      }
    }
  }

  @Override
  public synchronized ParameterValue getTotalBurnArea() {
    // Each getter wraps the current value in a new ParameterValue and is synchronized with the
    // setters.
    return new ParameterValue(totalBurnArea.getValue());
  }

  @Override
  public synchronized int setTotalBurnArea(String value) {
    return trySetString(totalBurnArea,value);
  }

  private synchronized int setTotalBurnAreaDouble(HecDouble value) {
    return trySetDouble(totalBurnArea,value);
  }

  @Override
  public synchronized ParameterValue getRelief() {
    return new ParameterValue(relief.getValue());
  }

  @Override
  public synchronized int setRelief(String value) {
    return trySetString(relief,value);
  }

  private synchronized void setReliefDouble(HecDouble value) {
    trySetDouble(relief,value);
  }

  public synchronized LocalDate getBurnDate() {
    return burnDate;
  }

  public synchronized int setBurnDate(String burnDate) {
    LocalDate ld;
    // An empty string clears the date. Storing the same date again returns without notifying, but
    // clearing an already-null date still notifies, because the equality test needs two non-null
    // dates.
    if ( Objects.equals(burnDate,"") ) {
      ld = null;
    }
    else {
      ld = DateTimes.parseDate(burnDate);
    }
    if ( this.burnDate != null && ld != null  && this.burnDate.isEqual(ld) ) {
      return 0;
    }
    this.burnDate = ld;
    notifyBurnDate(this.burnDate);
    return 0;
  }

  private synchronized void setBurnDateValue(LocalDate burnDate) {
    // Same change rule as setBurnDate, applied to an already parsed date.
    if ( this.burnDate != null && burnDate != null  && this.burnDate.isEqual(burnDate) ) {
      return;
    }
    this.burnDate = burnDate;
    notifyBurnDate(this.burnDate);
  }

  @Override
  public synchronized ParameterValue getFlowRateThreshold() {
    return new ParameterValue(flowRateThreshold.getValue());
  }

  @Override
  public synchronized int setFlowRateThreshold(String value) {
    return trySetString(flowRateThreshold,value);
  }

  private synchronized void setFlowRateThresholdDouble(HecDouble value) {
    trySetDouble(flowRateThreshold,value);
  }
  
  @Override
  public synchronized ParameterValue getConcentrationExponent() {
    return new ParameterValue(concentrationExponent.getValue());
  }

  @Override
  public synchronized int setConcentrationExponent(String value) {
    return trySetString(concentrationExponent,value);
  }

  private synchronized void setConcentrationExponentDouble(HecDouble value) {
    trySetDouble(concentrationExponent,value);
  }

  /**
   * @return the concentration exponent, the rate at which the concentration rises with flow
   */
  @Override
  ParameterValue getRate() {
    return getConcentrationExponent();
  }
  
  private void notifyBurnDate(LocalDate burnDate) {
    // Listeners are reset through the base class first; then only BurnDateListener instances
    // receive the new date, which may be null.
    super.notifyListenersReset();
    copyListeners()
            .stream()
            .filter(BurnDateListener.class::isInstance)
            .map(BurnDateListener.class::cast)
            .forEach(c->c.onBurnDate(burnDate));
  }
  
  @Override
  void registerSeries(Parameter<?> parameter) {
    // Only this model's parameter types with a ParameterValue current value are handled, and the
    // reset happens before any routing.
    if ( parameter.getParameterType() instanceof UsgsLongTermParameter which ) {
      super.notifyListenersReset();
      if ( parameter.getCurrentValue() instanceof ParameterValue value ) {
        switch(which) {
          // The concentration exponent and the flow threshold go to the base notifiers. Relief and
          // burn area go to ErosionParameterListener callbacks, which BurnDateListener also
          // receives as a subclass, and any other type gets only the reset.
          case CONCENTRATION_EXPONENT -> notifyChanged(value);
          case FLOW_RATE_THRESHOLD -> notifyUpdated(value);
          default -> {
            copyListeners()
                    .stream()
                    .filter(ErosionParameterListener.class::isInstance)
                    .map(ErosionParameterListener.class::cast)
                    .forEach(c-> {
                      switch(which) {
                        case RELIEF: c.onReliefChanged(value); break;
                        case TOTAL_BURN_AREA: c.onTotalBurnAreaChanged(value); break;
                        default: break;
                      } 
                    });
          }
        }
      }
    }
  }
    
  @Override
  public int setStringValue(Parameter<?> parameter, String value) {
    // A gradation-curve string goes to appendLog and counts as 1 without being stored; any other
    // text becomes a HecDouble and is routed through setDoubleValue.
    if ( parameter.getParameterType() == UsgsLongTermParameter.GRADATION_CURVE ) {
      appendLog(value);
      return 1;
    }
    return setDoubleValue(parameter, new HecDouble(value));
  }

  @Override
  public int setDoubleValue(Parameter<?> parameter, HecDouble value) {
    // Returns 1 for each of the four numeric types and 0 for a type from another model, and throws
    // for the gradation curve or UNDEFINED.
    int count = 0;
    if (parameter.getParameterType() instanceof UsgsLongTermParameter which) {
      switch(which) {
        case CONCENTRATION_EXPONENT:
          setConcentrationExponentDouble(value);
          ++count;
          break;
        case RELIEF:
          setReliefDouble(value);
          ++count;
          break;
        case TOTAL_BURN_AREA:
          setTotalBurnAreaDouble(value);
          ++count;
          break;
        case FLOW_RATE_THRESHOLD:
          setFlowRateThresholdDouble(value);
          ++count;
          break;
        default:
          throw new IllegalArgumentException("parameter type = " + which);
      }
    }
    return count;
  }
  
  @Override
  public ParameterValue getValue(Parameter<?> parameter) {
    // A type from another model yields this empty value; the gradation curve and UNDEFINED throw.
    ParameterValue value = new ParameterValue();
    if (parameter.getParameterType() instanceof UsgsLongTermParameter which) {
      switch(which) {
        case CONCENTRATION_EXPONENT: value = getConcentrationExponent(); break;
        case RELIEF: value = getRelief(); break;
        case TOTAL_BURN_AREA: value = getTotalBurnArea(); break;
        case FLOW_RATE_THRESHOLD: value = getFlowRateThreshold(); break;
        default:
          throw new IllegalArgumentException("parameter type = " + which);
      }
    }
    return value;
  }
  
  @Override
  public ParameterOwner childFor(UncertaintyParameter p) {
    // Claims any parameter whose type belongs to this model and returns null for all others.
    UsgsLongTermDebrisFlow parent = null;
    if ( p.getParameterType() instanceof UsgsLongTermParameter ) parent = this;
    return parent;
  }
  
  @Override
  public List<Parameter<?>> getItems() {
    List<Parameter<?>> list = new ArrayList<>();
    list.add(new UncertaintyParameter(concentrationExponent));
    list.add(new UncertaintyParameter(flowRateThreshold));
    list.add(new UncertaintyParameter(relief));
    list.add(new UncertaintyParameter(totalBurnArea));
    list.add(new SamplerParameter(gradationCurve));
    return list;
  }

  /**
   * Matches the name case-insensitively against the templates. An uncertainty template is copied
   * with segmentCount and a sampler template without it, and a name with no match throws.
   */
  public static Parameter<?> createParameter(String timeseries, int segmentCount) {
    for ( Parameter parameter : parameterList) {
      if (parameter.getName().equalsIgnoreCase(timeseries)) {
        if (parameter instanceof UncertaintyParameter) {
          return new UncertaintyParameter((UncertaintyParameter)parameter, segmentCount);
        } else if ( parameter instanceof SamplerParameter sp) {
          return new SamplerParameter(sp);
        }
      }
    }
    throw new IllegalArgumentException(timeseries + " is not a valid UsgsLongTermDebrisFlow parameter");
  }
  
}
