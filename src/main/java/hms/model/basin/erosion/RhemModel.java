/*
 * Holds the six scalar inputs of the RHEM erosion method for one subbasin as ParameterValue
 * objects with unit labels, and seeds the flow length from the subbasin. Private synchronized
 * setters store a value only when it differs from the current one, then call the matching callback
 * on each RhemParameterWatcher found in the inherited listener list; copyFrom feeds another
 * model's values through those setters. addTotals turns invalid parameters into posted error
 * messages, and the two conversion methods rescale three of the parameters between unit systems.
 * getRate and registerSeries throw, while size classes, activation and segment count are inert.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.Displayable;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.util.NumberUtils;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.List;

public class RhemModel extends ErosionModel implements Displayable {

  /**
   * Each parameter object is created once here and then changed in place by the setters, so
   * watchers always receive the same instance for a given parameter.
   */
  private final ParameterValue splashSheetParam;
  private final ParameterValue concentratedFlowParam;
  private final ParameterValue criticalShearParam;
  private final ParameterValue numberOfStepsParam;
  private final ParameterValue flowLengthParam;
  private final ParameterValue slopeParam;

  public RhemModel(Subbasin subbasin) {
    super(subbasin);

    // Splash and sheet erosion factor.
    splashSheetParam = new ParameterValue(
            RhemParameterKey.KSS,
            0, 20000, 2,
            UnitDimension.OTHER_DIMENSION,
            "", "");
    splashSheetParam.setDisplayable(this);

    // Concentrated flow erosion factor.
    concentratedFlowParam = new ParameterValue(
            RhemParameterKey.KC,
            0, 0.001, 5,
            UnitDimension.OTHER_DIMENSION,
            "S/M", "S/FT");
    concentratedFlowParam.setDisplayable(this);

    // Critical shear stress (PA or LB/FT2).
    criticalShearParam = new ParameterValue(
            RhemParameterKey.TAU_C,
            0, 3, 2,
            UnitDimension.OTHER_DIMENSION,
            "PA", "LB/FT2");
    criticalShearParam.setDisplayable(this);

    // Critical shear starts at 1.12, kept to two decimal places.
    criticalShearParam.setPrecision(2);
    criticalShearParam.setHecValue(new HecDouble(1.12, 2));

    numberOfStepsParam = new ParameterValue(
            RhemParameterKey.NUMBER_STEPS,
            1, 200, 0,
            UnitDimension.NON_DIMENSIONAL,
            "", "");
    // The number of steps starts at 5.
    numberOfStepsParam.setHecValue(new HecDouble(5.0));

    // Flow length (M or FT), initialized from the subbasin.
    flowLengthParam = new ParameterValue(
            RhemParameterKey.FLOW_LENGTH,
            0.1, 10000, 1,
            UnitDimension.LENGTH_MEDIUM,
            "M", "FT");

    // Slope (M/M or FT/FT).
    slopeParam = new ParameterValue(
            RhemParameterKey.SLOPE,
            1e-5, 100, 5,
            UnitDimension.NON_DIMENSIONAL,
            "M/M", "FT/FT");

    // This call comes last because setFlowLength compares against the current value of
    // flowLengthParam, which must already exist. Watchers are called only if the subbasin's length
    // differs from that value.
    setFlowLength(subbasin.getFlowLength());
  }

  @Override
  public ErosionMethod getErosionMethod() {
    return ErosionMethod.RHEM;
  }

  @Override
  public void setTimeStep(int timeStep) {
    // The time step is passed as the precision of five parameters; the number-of-steps parameter
    // is left unchanged.
    splashSheetParam.setPrecision(timeStep);
    concentratedFlowParam.setPrecision(timeStep);
    criticalShearParam.setPrecision(timeStep);
    flowLengthParam.setPrecision(timeStep);
    slopeParam.setPrecision(timeStep);

  }

  @Override
  public void copyFrom(ErosionModel source) {
    // Sources that are not RhemModel are ignored. Each value goes through its setter, so only
    // values that differ from this model's values fire watcher callbacks. The flow length is read
    // through isDebrisFlowMethod.
    if (source instanceof RhemModel) {
      RhemModel sourceRhem = (RhemModel) source;
      setCriticalShear(sourceRhem.getCriticalShearParam().getHecValue());
      setFlowLength(sourceRhem.isDebrisFlowMethod().getHecValue());
      setConcentratedFlow(sourceRhem.getConcentratedFlowParam().getHecValue());
      setSplashSheet(sourceRhem.getSplashSheetParam().getHecValue());
      setNumberOfSteps(sourceRhem.getNumberOfStepsParam().getHecValue());
      setSlope(sourceRhem.getSlopeParam().getHecValue());
    }
  }

  @Override
  public int addTotals(MessagePoster mp) {
    // Each of the six parameters adds at most one error. A parameter that fails isValid posts the
    // first message of its pair, and only a valid parameter with a nonzero error code posts the
    // second. The result is therefore the base count plus 0 to 6.
    int errors = super.addTotals(mp);
    // The model name is the single argument of every message posted below.
    Object[] messageArgs = {getModel().getName()};
    ParameterValue param;

    param = getSplashSheetParam();
    if (!param.isValid()) {
      getModel().postMessage(45300,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45301,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    param = getConcentratedFlowParam();
    if (!param.isValid()) {
      getModel().postMessage(45302,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45303,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    param = getCriticalShearParam();
    if (!param.isValid()) {
      getModel().postMessage(45304,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45305,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    param = getNumberOfStepsParam();
    if (!param.isValid()) {
      getModel().postMessage(45306,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45307,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    // The flow length is checked here through isDebrisFlowMethod.
    param = isDebrisFlowMethod();
    if (!param.isValid()) {
      getModel().postMessage(45308,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45309,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    param = getSlopeParam();
    if (!param.isValid()) {
      getModel().postMessage(45310,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (param.getErrorCode() != 0) {
      getModel().postMessage(45311,
              messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    return errors;
  }

  /**
   * Size classes are not assigned by this method.
   * @return zero
   */
  @Override
  public int assignSizeClasses(List<ParameterLine> rates) {
    return 0;
  }

  /**
   * Has no effect for this method.
   */
  @Override
  public void setActive(boolean active) {

  }

  /**
   * @return zero
   */
  @Override
  public int getSegmentCount() {
    return 0;
  }

  // Returns the flow length parameter.
  private synchronized ParameterValue isDebrisFlowMethod() {
    return flowLengthParam;
  }

  /**
   * All six setters follow the same pattern. An equal value returns early, so watchers hear only
   * real changes. Otherwise the value is stored into the existing ParameterValue, and watchers are
   * called while this model's monitor is still held.
   */
  private synchronized void setFlowLength(HecDouble length) {
    if (flowLengthParam.getHecValue().equals(length)) {
      return;
    }
    flowLengthParam.setHecValue(length);
    notifyFlowLengthChanged(flowLengthParam);
  }

  private synchronized ParameterValue getSlopeParam() {
    return slopeParam;
  }

  private synchronized void setSlope(HecDouble slope) {
    if (slopeParam.getHecValue().equals(slope)) {
      return;
    }
    slopeParam.setHecValue(slope);
    notifySlopeChanged(slopeParam);
  }

  private synchronized ParameterValue getSplashSheetParam() {
    return splashSheetParam;
  }

  private synchronized void setSplashSheet(HecDouble splashSheet) {
    if (splashSheetParam.getHecValue().equals(splashSheet)) {
      return;
    }
    splashSheetParam.setHecValue(splashSheet);
    notifySplashSheetChanged(splashSheetParam);
  }

  private synchronized ParameterValue getConcentratedFlowParam() {
    return concentratedFlowParam;
  }

  private synchronized void setConcentratedFlow(HecDouble concentratedFlow) {
    if (concentratedFlowParam.getHecValue().equals(concentratedFlow)) {
      return;
    }
    concentratedFlowParam.setHecValue(concentratedFlow);
    notifyConcentratedFlowChanged(concentratedFlowParam);
  }

  private synchronized ParameterValue getCriticalShearParam() {
    return criticalShearParam;
  }

  private synchronized void setCriticalShear(HecDouble criticalShear) {
    if (criticalShearParam.getHecValue().equals(criticalShear)) {
      return;
    }
    criticalShearParam.setHecValue(criticalShear);
    notifyCriticalShearChanged(criticalShearParam);
  }

  private synchronized ParameterValue getNumberOfStepsParam() {
    return numberOfStepsParam;
  }

  private synchronized void setNumberOfSteps(HecDouble numberOfSteps) {
    if (numberOfStepsParam.getHecValue().equals(numberOfSteps)) {
      return;
    }
    numberOfStepsParam.setHecValue(numberOfSteps);
    notifyNumberOfStepsChanged(numberOfStepsParam);
  }

  @Override
  ParameterValue getRate() {
    // Always throws, so callers must not ask a RHEM model for a rate.
    throw new UnsupportedOperationException();
  }

  /**
   * Builds a fresh list on each call from the inherited listeners, keeping only
   * RhemParameterWatcher instances; other listener types never get these parameter callbacks.
   */
  private List<RhemParameterWatcher> getParameterListeners() {
    List<RhemParameterWatcher> parameterWatchers = new ArrayList<>();
    for (ErosionListener listener : listeners) {
      if (listener instanceof RhemParameterWatcher) {
        parameterWatchers.add((RhemParameterWatcher) listener);
      }
    }
    return parameterWatchers;
  }

  @Override
  void registerSeries(Parameter<?> parameter) {
    // Always throws, so series registration must not reach a RHEM model.
    throw new UnsupportedOperationException();
  }

  /**
   * Each notify method hands the same ParameterValue to every watcher in turn, in listener-list
   * order.
   */
  private void notifySplashSheetChanged(ParameterValue splashSheet) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onSplashSheetChanged(splashSheet);
    }
  }

  private void notifyConcentratedFlowChanged(ParameterValue concentratedFlow) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onConcentratedFlowChanged(concentratedFlow);
    }
  }

  private void notifyCriticalShearChanged(ParameterValue criticalShear) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onCriticalShearChanged(criticalShear);
    }
  }

  private void notifyFlowLengthChanged(ParameterValue flowLength) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onFlowLengthChanged(flowLength);
    }
  }

  private void notifySlopeChanged(ParameterValue slope) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onSlopeChanged(slope);
    }
  }

  private void notifyNumberOfStepsChanged(ParameterValue numberOfSteps) {
    for (RhemParameterWatcher watcher : getParameterListeners()) {
      watcher.onNumberOfStepsChanged(numberOfSteps);
    }
  }

  /**
   * Acts only when the value is in unit system 2; otherwise the stored value comes back unchanged.
   * Only KC, KSS and TAU_C are scaled, and flow length, slope and number of steps pass through as
   * stored. For example, a TAU_C of 1.12 times 0.02088543 gives about 0.02339 lb/ft².
   */
  @Override
  public HecDouble convertToEnglish(ParameterValue param) {
    HecDouble result = new HecDouble(param.getHecValue());

    if (param.getUnitSystem() == 2) {
      // convert to english
      if (param.getParameter().equals(RhemParameterKey.KC)) {
        // S/M => S/FT.
        double convertedValue = param.getNumericValue() * 0.3048;
        // NumberUtils.adjustPrecision derives the result's precision from the original value and
        // the converted magnitude.
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      } else if (param.getParameter().equals(RhemParameterKey.KSS)) {
        // KSS is multiplied by the same factor that convertToMetric divides by, so a round trip
        // returns the value up to rounding.
        double convertedValue = param.getNumericValue() * 0.029046;
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      } else if (param.getParameter().equals(RhemParameterKey.TAU_C)) {
        // N / M^2 => LB/FT^2.
        double convertedValue = param.getNumericValue() * 0.02088543;
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      }
    }
    return result;
  }

  /**
   * Mirrors convertToEnglish for values in unit system 1, dividing by the same three factors.
   */
  @Override
  public HecDouble convertToMetric(ParameterValue param) {
    HecDouble result = new HecDouble(param.getHecValue());

    if (param.getUnitSystem() == 1) {
      // convert to metric
      if (param.getParameter().equals(RhemParameterKey.KC)) {
        // S/FT => S/M.
        double convertedValue = param.getNumericValue() / 0.3048;
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      } else if (param.getParameter().equals(RhemParameterKey.KSS)) {
        double convertedValue = param.getNumericValue() / 0.029046;
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      } else if (param.getParameter().equals(RhemParameterKey.TAU_C)) {
        // LB/FT^2 => N / M^2.
        double convertedValue = param.getNumericValue() / 0.02088543;
        result.set(convertedValue,
                NumberUtils.adjustPrecision(param.getHecValue(), convertedValue));
      }
    }
    return result;
  }

  @Override
  public void initialize() {
    // Replaces the tally with a new SedimentLoadTally, dropping whatever the previous one
    // accumulated.
    tally = new SedimentLoadTally();
  }
}
