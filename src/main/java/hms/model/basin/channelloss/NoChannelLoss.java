/*
 * Stands for a reach with no channel loss, and ChannelLoss.create builds it for both NONE and
 * UNSPECIFIED. Every loss computation returns 0.0, there are no parameters, validate returns 0,
 * and both parameter lists are empty. The run hooks that set up, fill or flush the loss time
 * series are overridden to do nothing. getTimeSeriesList returns an empty list, so a run with this
 * method puts out no channel loss series.
 */
package hms.model.basin.channelloss;

import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.model.data.HmsTimeSeries;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class NoChannelLoss extends ChannelLoss
{
  public NoChannelLoss(ReachElement basin)
  {
    super(basin);
  }

  public NoChannelLoss(NoChannelLoss that, ReachElement basin)
  {
    super(that,basin);
  }

  @Override
  public ChannelLossType getLossMethod()
  {
    return ChannelLossType.NONE;
  }

  @Override
  public int validate()
  {
    return 0;
  }

  /**
   * Unlike the base, this leaves the time step at 1 and applies neither the reach's units nor the
   * project interval to the series.
   */
  @Override
  public void setTimeStep(int step)
  {
  }

  @Override
  public void recordValue(String name, String model, String runName) {}

  @Override
  public void recordValues(LocalDateTime startTime, LocalDateTime endTime, int interval)
  {
  }

  @Override
  public void setDecimals(int n) {}

  @Override
  public void recordAmount(TimeStep step, double amount) {}

  @Override
  public void reset() {}

  @Override
  public void addAmount(TimeStep step, double amount)
  {
  }

  @Override
  public void setAmount(TimeStep step, double up) {
  }

  @Override
  public double computeLoss(double up)
  {
    return 0.0;
  }

  @Override
  public double computeLossForPeriod(int n, double start, double ad)
  {
    return 0.0;
  }

  @Override
  public List<UncertaintyParameter> getInputParameters()
  {
    return new ArrayList<>();
  }

  @Override
  public List<UncertaintyParameter> getOutputParameters() {
    return new ArrayList<>();
  }

  @Override
  public double computeAverageLoss(double start, double ad) {
    return 0.0;
  }

  @Override
  public double computeLossForSegment(int p, double up, double flow, double ad)
  {
    return 0.0;
  }

  @Override
  public void copyParameters(ChannelLoss that) {
  }

  @Override
  public void applyInputs(List<ParameterLine> lines) {
  }

  @Override
  public void printSummary(PrintWriter out)
  {
    // Prints only the method line, which reads None.
    super.printSummary(out);
  }

  @Override
  public List<HmsTimeSeries> getTimeSeriesList() {
    return new ArrayList<>();
  }

  @Override
  protected void notifyAssigned(Parameter<?> p) {
  }
}
