/*
 * Constant channel loss: each step takes a fixed flow rate off the flow and then removes a
 * fraction of what is left, with both scaled down by the time step. The two parameters are
 * per-instance UncertaintyParameter objects built from shared static templates. Edits pass through
 * the base class's locked assign methods and come back through notifyAssigned, which tells the
 * reach and observers. The formulas read the cached copies initialLoss and lossFraction, which
 * only validate and setTimeStep refresh, so an edited value reaches the computation only after one
 * of them runs again.
 */
package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ConstantChannelLoss extends ChannelLoss
{
  private static final Logger logger=Logger.getLogger(ConstantChannelLoss.class.getName());

  /**
   * Cached compute value of the rate. It is 0.0 in a new or copied instance until validate or
   * setTimeStep runs; with both caches at 0.0, computeLoss returns 0.
   */
  private double initialLoss;
  /**
   * Cached compute value of the fraction; it is refreshed under the same rules as initialLoss.
   */
  private double lossFraction;

  private final UncertaintyParameter rateParameter;
  private final UncertaintyParameter fractionParameter;

  /**
   * Shared templates: the constructor builds per-instance parameters from them, and
   * createParameter matches names against them.
   */
  private static final UncertaintyParameter lossRateDefinition=new UncertaintyParameter(ChannelLossParameter.LOSS_RATE,
          new ParameterValue(0.0,200000.0,4,UnitDimension.VOLUME_SMALL,"M3/S","CFS"));

  private static final UncertaintyParameter lossFractionDefinition=new UncertaintyParameter(ChannelLossParameter.LOSS_FRACTION,
          new ParameterValue(0.0,1.0,2, UnitDimension.NON_DIMENSIONAL,"",""));

  /**
   * Holds the two templates, rate first, for createParameter's name lookup; the static block below
   * fills it once.
   */
  private static final List<Parameter<?>> definitions=new ArrayList<>();

  static
  {
    definitions.add(lossRateDefinition);
    definitions.add(lossFractionDefinition);
  }

  public ConstantChannelLoss(ReachElement basin)
  {
    super(basin);
    // Reads the reach's unit system, so the reach must not be null.
    int n=basin.getUnitSystem();
    rateParameter=new UncertaintyParameter(lossRateDefinition,n);
    // The rate is entered, and read from the file, in the model's units.
    rateParameter.getValue().setUnitSystem(n);
    fractionParameter=new UncertaintyParameter(lossFractionDefinition,n);
  }

  public ConstantChannelLoss(ConstantChannelLoss that, ReachElement basin)
  {
    super(that,basin);
    rateParameter=new UncertaintyParameter(that.getRateParameter());
    fractionParameter=new UncertaintyParameter(that.getFractionParameter());
  }

  @Override
  public ChannelLossType getLossMethod()
  {
    return ChannelLossType.CONSTANT;
  }

  @Override
  public void setTimeStep(int step)
  {
    super.setTimeStep(step);
    // Refreshes both caches after the base clamps the step, so a run started here uses the current
    // parameter values even if they changed after validate.
    initialLoss = getRateParameter().getValue().getComputeValue().value();
    lossFraction = getFractionParameter().getValue().getComputeValue().value();
  }

  @Override
  public int validate()
  {
    // Counts errors, at most one per parameter, so the result is 0, 1 or 2; each error posts a
    // message naming the reach.
    int result=0;
    Object[] ref=new Object[1];
    ref[0]=getBasin().getName();
    ParameterValue loss = getRateParameter().getValue();
    // An undefined value is reported before its range is checked, and the cache is refreshed only
    // when the value passes both checks; a bad value leaves the previous cached number in place.
    if (!loss.isDefined())
    {
      getBasin().postMessage(42970, ref, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    }
    else if (loss.checkRange()!=0)
    {
      getBasin().postMessage(42971, ref, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      result++;
    }
    else
    {
      initialLoss = loss.getComputeValue().value();
    }
    ParameterValue fraction=getFractionParameter().getValue();
    if (!fraction.isDefined())
    {
      getBasin().postMessage(42972,ref, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      result++;
    }
    else if (fraction.checkRange()!=0)
    {
      getBasin().postMessage(42973,ref, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
      result++;
    }
    else
    {
      lossFraction = fraction.getComputeValue().value();
    }

    return result;
  }

  @Override
  public double computeLoss(double x)
  {
    // Example with timeStep 1, rate 2 and fraction 0.5: a flow of 10 keeps (10 - 2) * 0.5 = 4 and
    // loses 6. With timeStep 2, the rate and fraction drop to 1 and 0.25, so it keeps 9 * 0.75 =
    // 6.75 and loses 3.25.
    double y = (x - initialLoss / timeStep) * (1.0D - lossFraction / timeStep);
    // When the kept flow would be negative, nothing is kept and the whole flow is lost; a flow of
    // 1 against a rate of 2 loses 1.
    if (y < 0.0D)
    {
      y = 0.0D;
    }

    y = x - y;

    return y;
  }

  @Override
  public double computeLossForPeriod(int n, double start, double end)
  {
    // Only the last argument counts; the period and the middle argument have no effect.
    return computeLoss(end);
  }

  @Override
  public double computeAverageLoss(double bIn, double bOut)
  {
    // Same formula as computeLoss, applied to the mean of the two flows; with bIn 8 and bOut 12
    // the mean is 10, which gives a loss of 6 when the rate is 2, the fraction 0.5 and timeStep 1.
    double half_bAve = 0.5D * (bIn + bOut);
    double lossIn = (half_bAve - initialLoss / timeStep) * (1.0D - lossFraction / timeStep);
    if (lossIn < 0.0D) {
      lossIn = 0.0D;
    }
    double result = half_bAve - lossIn;

    return result;
  }

  @Override
  public double computeLossForSegment(int p, double store, double bIn, double bOut)
  {
    // The segment index and the first flow argument are not used; the result is the average loss
    // over the last two arguments.
    double result = computeAverageLoss(bIn, bOut);
    return result;
  }

  @Override
  public synchronized void copyParameters(ChannelLoss that)
  {
    // Copies only from a constant source, and any other method leaves this one unchanged. Each
    // value is copied from the source under its lock and then assigned through the normal setters,
    // so a value that changes also notifies.
    if (that.getLossMethod().equals(ChannelLossType.CONSTANT))
    {
      ConstantChannelLoss source=(ConstantChannelLoss)that;
      setRate(source.copyRate().getHecDouble());
      setFraction(source.copyFraction().getHecDouble());
    }
  }

  @Override
  public synchronized void setDecimals(int n)
  {
    getRateParameter().setPrecision(n);
    getFractionParameter().setPrecision(n);
  }

  @Override
  public void applyInputs(List<ParameterLine> inputs)
  {
    // Lines already marked done are skipped. A recognised key is applied and marked done, the
    // EndChannelLoss terminator is consumed, and any other line stays open for another handler.
    for (ParameterLine line : inputs)
    {
      if (!line.done)
      {
        switch (ChannelLossParameter.fromName(line.key))
        {
          case LOSS_RATE:
            // Input goes through the same path as an edit, so a value that differs from the
            // current one notifies the reach and observers and marks the reach modified.
            setRate(UncertaintyParameter.parseHecDouble(line.value));
            line.done = true;
            break;
          case LOSS_FRACTION:
            setFraction(UncertaintyParameter.parseHecDouble(line.value));
            line.done = true;
          case UNDEFINED:
            break;
        }

        if (!line.done && line.key.equalsIgnoreCase("EndChannelLoss"))
        {
          line.done = true;
        }
      }
    }
  }

  @Override
  public synchronized void printSummary(PrintWriter out)
  {
    super.printSummary(out);
    // The rate and fraction are printed between the method line and the closing marker line.
    getRateParameter().printTo(out);
    getFractionParameter().printTo(out);
    out.println("     End Channel Loss:");
  }

  public int setRateFromText(String s)
  {
    int result = assignText(getRateParameter(), s);
    return result;
  }

  public int setRate(HecDouble value)
  {
    // Returns the setValue result when the value or its precision changed, and 0 otherwise.
    int result= assignValue(getRateParameter(),value);
    return result;
  }

  public ParameterValue copyRate() {
    // The copy is built under the lock, so it cannot catch a value midway through assignValue.
    lock.lock();
    try
    {
      return new ParameterValue(getRateParameter().getValue());
    }
    finally
    {
      lock.unlock();
    }
  }

  private UncertaintyParameter getRateParameter() {
    return rateParameter;
  }

  public int setFractionFromText(String s) {
    int result = assignText(getFractionParameter(), s);
    return result;
  }

  public int setFraction(HecDouble value) {
    int result= assignValue(getFractionParameter(),value);
    return result;
  }

  public ParameterValue copyFraction() {
    lock.lock();
    try
    {
      return new ParameterValue(getFractionParameter().getValue());
    }
    finally
    {
      lock.unlock();
    }
  }

  private UncertaintyParameter getFractionParameter() {
    return fractionParameter;
  }

  @Override
  protected void notifyAssigned(Parameter<?> parameter) {
    // The reach and generic observers are told first; ChannelLossListener observers then get the
    // typed callback for the parameter that changed.
    super.commitValue(parameter);

    List<ChannelLossObserver> copy;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    // One copy of the new value is built and passed to every listener.
    ParameterValue value = new ParameterValue((ParameterValue)parameter.getContent());
    // The parameter's type must be a ChannelLossParameter, otherwise this cast throws even when
    // there are no listeners; UNDEFINED falls to the default case and calls nothing.
    ChannelLossParameter p=(ChannelLossParameter)parameter.getType();
    copy.stream().filter(ChannelLossListener.class::isInstance)
            .map(ChannelLossListener.class::cast)
            .forEach(listener -> {
              switch (p)
              {
                case LOSS_RATE:
                  listener.onRateChanged(value);
                  break;
                case LOSS_FRACTION:
                  listener.onFractionChanged(value);
                  break;
                default:
                  break;
              }
            });
  }

  @Override
  public int checkValue(Parameter<?> p, HecDouble value)
  {
    int result = 0;
    result+=super.checkValue(p,value);
    // For channel loss parameter types the value is assigned through the matching setter and the
    // count rises by one, so a rate or fraction gives 1 and other types give the base's 0;
    // UNDEFINED throws.
    if (p.getType() instanceof ChannelLossParameter)
    {
      ChannelLossParameter type=(ChannelLossParameter)p.getType();
      switch (type)
      {
        case LOSS_FRACTION:
          setFraction(value);
          result++;
          break;
        case LOSS_RATE:
          setRate(value);
          result++;
          break;
        default:
          throw new IllegalArgumentException("parameter type = "+type);
      }
    }
    return result;
  }

  @Override
  public ParameterValue getParameterValue(Parameter<?> p)
  {
    ParameterValue value = new ParameterValue();
    // Types that are not channel loss parameters get an empty value; the rate and fraction come
    // back as copies taken under the lock, and UNDEFINED throws.
    if (p.getType() instanceof ChannelLossParameter) {
      ChannelLossParameter type=(ChannelLossParameter)p.getType();
      ParameterValue v;
      switch (type)
      {
        case LOSS_RATE:
          v= copyRate();
          break;
        case LOSS_FRACTION:
          v=copyFraction();
          break;
        default:
          throw new IllegalArgumentException("parameter type = "+type);
      }
      value = v;
    }
    return value;
  }

  @Override
  public List<UncertaintyParameter> getInputParameters() {
    // A new list on each call, rate first and then fraction; getOutputParameters returns the same
    // two objects in the same order.
    List<UncertaintyParameter> list = new ArrayList<>();
    list.add(getRateParameter());
    list.add(getFractionParameter());
    return list;
  }

  @Override
  public List<UncertaintyParameter> getOutputParameters() {
    List<UncertaintyParameter> list = new ArrayList<>();
    list.add(getRateParameter());
    list.add(getFractionParameter());
    return list;
  }

  @Override
  public List<Parameter<?>> getParameterTypes()
  {
    // Appends to the base's fresh list, so the caller may change the result.
    List<Parameter<?>> list = super.getParameterTypes();
    list.add(getRateParameter());
    list.add(getFractionParameter());
    return list;
  }

  public static Parameter<?> createParameter(String name, int precision)
  {
    // Finds the template whose name matches, ignoring case, and returns a new parameter built from
    // it and the given int; a name that matches neither template throws.
    for (Parameter p:definitions)
    {
      if (p.getParameterName().equalsIgnoreCase(name))
      {
        if (p instanceof UncertaintyParameter)
        {
          return new UncertaintyParameter((UncertaintyParameter)p,precision);
        }
      }
    }
    throw new IllegalArgumentException(name+" is not a valid ConstantChannelLoss parameter");
  }
}
