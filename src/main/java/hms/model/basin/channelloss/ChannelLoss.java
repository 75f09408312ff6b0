/*
 * Base class for a reach's channel loss method. The static create and copy methods pick the
 * subclass from a ChannelLossType. Each instance holds its reach, a time step that the subclass
 * loss formulas divide by, a loss time series built on first use, and a list of observers.
 * Parameter edits go through assignValue or assignText under a lock and then reach the subclass's
 * notifyAssigned, which in ConstantChannelLoss calls commitValue so the reach and observers hear
 * of the change. dispose releases the observers and clears the reach, so no call that reads the
 * reach may follow it.
 */
package hms.model.basin.channelloss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ChannelLoss
{
  /**
   * Reach this method belongs to; dispose sets it to null.
   */
  protected ReachElement basin;
  /**
   * Divisor in the subclass loss formulas; starts at 1, and setTimeStep keeps it at 1 or more.
   */
  protected int timeStep=1;

  /**
   * Built by the first getTimeSeries call, so read it only through that method.
   */
  private ManagedTimeSeries timeSeries;

  /**
   * Held while parameter values are written in assignValue and assignText and while subclasses
   * take copies; observers are notified only after it is released.
   */
  ReentrantLock lock;

  /**
   * Guarded by synchronizing on the list itself; the methods shown here iterate over a copy taken
   * under that monitor.
   */
  final List<ChannelLossObserver> listeners;

  /**
   * Builds a fresh method instance. UNSPECIFIED and NONE both give NoChannelLoss, and PERCOLATION
   * maps to PercolationChannelLoss.
   */
  public static ChannelLoss create(ChannelLossType method, ReachElement basin)
  {
    ChannelLoss channelLoss;
    // A NoChannelLoss built for UNSPECIFIED reports NONE from getLossMethod, so the unspecified
    // type does not survive creation.
    switch (method)
    {
      case UNSPECIFIED:
      case NONE:
        channelLoss=new NoChannelLoss(basin);
        break;
      case GREEN_AMPT:
        channelLoss = new GreenAmptChannelLoss(basin);
        break;
      case CONSTANT:
        channelLoss = new ConstantChannelLoss(basin);
        break;
      case PERCOLATION:
        channelLoss = new PercolationChannelLoss(basin);
        break;
      case DEFICIT_CONSTANT:
        channelLoss = new DeficitConstantChannelLoss(basin);
        break;
      default:
        throw new IllegalArgumentException("unknown channel loss method: " + method);
    }
    return channelLoss;
  }

  public static ChannelLoss copy(ChannelLoss that, ReachElement basin)
  {
    ChannelLoss channelLoss;
    ChannelLossType method=that.getLossMethod();
    // Dispatches on the method the source reports, so each cast below relies on that subclass
    // reporting its own type.
    switch (method)
    {
      case GREEN_AMPT:
        channelLoss = new GreenAmptChannelLoss((GreenAmptChannelLoss)that, basin);
        break;
      case CONSTANT:
        channelLoss = new ConstantChannelLoss((ConstantChannelLoss)that, basin);
        break;
      case DEFICIT_CONSTANT:
        channelLoss = new DeficitConstantChannelLoss((DeficitConstantChannelLoss)that,basin);
        break;
      case PERCOLATION:
        channelLoss=new PercolationChannelLoss((PercolationChannelLoss)that,basin);
        break;
      case UNSPECIFIED:
      case NONE:
        channelLoss=new NoChannelLoss((NoChannelLoss)that,basin);
        break;
      default:
        throw new IllegalArgumentException("unknown channel loss method: "+method);
    }
    return channelLoss;
  }

  ChannelLoss(ReachElement basin) {
    this.basin = basin;
    lock = new ReentrantLock();
    listeners = new ArrayList<>();
  }

  ChannelLoss(ChannelLoss that, ReachElement basin)
  {
    // Sets up only the reach, the lock and an empty observer list; each subclass copy constructor
    // copies its own parameters.
    this(basin);
  }

  public void dispose()
  {
    // Observers are released from a copy, so one that calls removeListener from release cannot
    // disturb the loop; that call re-enters the monitor this thread already holds.
    if (listeners != null && !listeners.isEmpty())
    {
      synchronized (listeners)
      {
        List<ChannelLossObserver> list = new ArrayList<>(listeners);
        for (ChannelLossObserver listener : list)
        {
          listener.release();
        }
        listeners.clear();
      }
    }
    basin = null;
  }

  @JsonGetter("lossMethod")
  public ChannelLossType getLossMethod()
  {
    // Default for the base class; each subclass shown overrides it, and create, copy, printSummary
    // and getValuesFor act on its answer.
    return ChannelLossType.UNSPECIFIED;
  }

  public void addListener(ChannelLossObserver listener)
  {
    synchronized (listeners)
    {
      listeners.add(listener);
    }
  }

  public void removeListener(ChannelLossObserver listener)
  {
    synchronized (listeners)
    {
      listeners.remove(listener);
    }
  }

  @JsonIgnore
  public ReachElement getBasin()
  {
    return basin;
  }

  public abstract int validate();

  public abstract void copyParameters(ChannelLoss that);

  public abstract void setDecimals(int n);

  public abstract void applyInputs(List<ParameterLine> lines);

  public abstract double computeLoss(double flow);

  public abstract double computeLossForPeriod(int period, double volume, double flow);

  public abstract double computeAverageLoss(double volume, double flow);

  public abstract double computeLossForSegment(int n, double start, double min, double flow);

  public void beginRun(int length) {}
  public void endRun(int length) {}

  public void setTimeStep(int step)
  {
    // Clamped so the subclass divisions never see zero; a step of 0 or -5 becomes 1. The next
    // lines read the reach, so this must not run after dispose.
    timeStep = Math.max(step, 1);
    // Output units follow the reach's unit system, and the series interval follows the project's
    // time interval.
    getTimeSeries().setOutputUnitSystem(getBasin().getUnitSystem());
    getTimeSeries().setInterval2(getBasin().getBasinModel().getProject().getTimeInterval());
  }

  public void applyUnits(TimeStep units) {}

  public synchronized void printSummary(PrintWriter out)
  {
    out.println("     Channel Loss: " + getLossMethod().toString());
  }

  public ManagedTimeSeries getTimeSeries() {
    // The first caller builds the series with the INST_VAL data type and M3/S and CFS units, and
    // tags it as a channel loss series.
    if (timeSeries == null) {
      DataUnits units = new DataUnits("M3/S", "CFS", DataUnits.conversionFactor(120, 220));
      timeSeries = new ManagedTimeSeries(DssDataType.INST_VAL, 2, units);
      timeSeries.setSpec(SeriesType.CHANNEL_LOSS);
    }
    return timeSeries;
  }

  public void recordValue(String basin, String model, String runName)
  {
    getTimeSeries().setPathnameParts(basin, model, DataPaths.channelLossPart(), runName);
  }

  public void recordValues(LocalDateTime startTime, LocalDateTime endTime, int interval)
  {
    getTimeSeries().setTimeWindow(startTime,endTime,interval);
  }

  /**
   * Adds to the value already stored at the step's end, so calls within one step accumulate; from
   * a stored 1.0, adding 2.0 and then 3.5 leaves 6.5.
   */
  public void addAmount(TimeStep step, double amount) {
    ManagedTimeSeries ts = getTimeSeries();
    double value = ts.getEndValue(step);
    ts.setEndValue(step, value + amount);
  }

  public void recordAmount(TimeStep step, double amount)
  {
    // Writes the step's start value, whereas setAmount and addAmount work on its end value.
    getTimeSeries().setStartValue(step,amount);
  }

  public void setAmount(TimeStep step, double amount) {
    // Overwrites the end value and discards anything addAmount accumulated there.
    getTimeSeries().setEndValue(step, amount);
  }

  public void reset()
  {
    getTimeSeries().flush();
  }

  @JsonIgnore
  public List<HmsTimeSeries> getTimeSeriesList()
  {
    List<HmsTimeSeries> list = new ArrayList<>();
    // Each call returns a new list holding the windowed view, tagged with the channel loss
    // descriptor that getDataTypes also reports.
    HmsTimeSeries ts = getTimeSeries().getWindowedSeries();
    ts.setDescriptor(SeriesDescriptor.forType(SeriesType.CHANNEL_LOSS));
    list.add(ts);
    return list;
  }

  @JsonIgnore
  public List<SeriesDescriptor> getDataTypes() {
    List<SeriesDescriptor> list = new ArrayList<>();
    list.add(SeriesDescriptor.forType(SeriesType.CHANNEL_LOSS));
    return list;
  }

  public void applyData(DataChangeSet cf) {}

  protected int assignValue(Parameter<ParameterValue> parameter, HecDouble value)
  {
    int result = 0;
    boolean notify = false;
    lock.lock();
    try
    {
      HecDouble current = parameter.getContent().getHecDouble();
      // Writes only when the number or its precision differs, so entering 1.5 over a stored 1.50
      // counts as a change and notifies, while an identical value returns 0 and notifies no one.
      if ((current.precision() != value.precision() || !current.equals(value)))
      {
        result = parameter.getContent().setValue(value);
        notify = true;
      }
    } finally {
      lock.unlock();
      // Notification runs after the unlock, so listener code never runs while this method holds
      // the lock, and other threads can edit parameters meanwhile.
      if (notify)
      {
        notifyAssigned(parameter);
      }
    }
    return result;
  }

  protected int assignText(Parameter<ParameterValue> parameter, String value) {
    int result = 0;
    boolean notify = false;

    lock.lock();
    try
    {
      // The boolean from parseValue decides whether observers hear of the change.
      notify = parameter.parseValue(value);
    } catch (NumberFormatException ex) {
      // Text that does not parse returns -3 and notifies no one; otherwise the result stays 0
      // whether or not the value changed.
      result = -3;
    } finally {
      lock.unlock();
      if (notify)
      {
        notifyAssigned(parameter);
      }
    }
    return result;
  }

  /**
   * Called outside the lock, and only after a value has actually changed.
   */
  protected abstract void notifyAssigned(Parameter<?> parameter);

  protected void commitValue(Parameter<?> parameter) {
    // The reach is told about the parameter first; notifyListeners then marks it modified and
    // fires onChange.
    getBasin().parameterChanged(parameter);
    notifyListeners();
  }

  protected void notifyListeners() {
    // Observers are called on a snapshot taken under the list's monitor, so any that add or remove
    // themselves during onChange do not affect this round; null entries are skipped.
    basin.setModified();

    List<ChannelLossObserver> copy;
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    copy.stream()
            .filter(Objects::nonNull)
            .map(ChannelLossObserver.class::cast)
            .forEach(listener -> listener.onChange());
  }

  public int checkValue(Parameter<?> p, HecDouble value)
  {
    // The base accepts any value with 0; ConstantChannelLoss adds its own count to this.
    return 0;
  }

  public ParameterValue getParameterValue(Parameter<?> parameter)
  {
    // An empty value for methods without parameters; createEditor builds its limits from whatever
    // this returns.
    return new ParameterValue();
  }

  public List<UncertaintyParameter> getValuesFor(CategoryType category)
  {
    List<UncertaintyParameter> list = new ArrayList<>();
    // Output parameters come back only when the category asked about is this object's own loss
    // type; asking a CONSTANT method about GREEN_AMPT gives an empty list.
    if (getLossMethod().equals(category)) {
      list.addAll(getOutputParameters());
    }
    return list;
  }

  @JsonIgnore
  public abstract List<UncertaintyParameter> getInputParameters();

  @JsonIgnore
  public abstract List<UncertaintyParameter> getOutputParameters();

  @JsonIgnore
  public List<Parameter<?>> getParameterTypes()
  {
    // A fresh mutable list that subclass overrides append their parameters to.
    return new ArrayList<>();
  }

  @JsonIgnore
  public List<UncertaintyParameter> getAllParameters()
  {
    return getInputParameters();
  }

  public ParameterLimits createEditor(UncertaintyParameter up)
  {
    // Limits are built from the value the subclass reports for this parameter, which in the base
    // class is an empty ParameterValue.
    ParameterValue parameter = getParameterValue(up);
    return new ParameterLimits(parameter);
  }
}
