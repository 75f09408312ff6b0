/*
 * Computes the Nash-Sutcliffe efficiency: one minus the squared residuals divided by the squared
 * deviations of observed values from their mean. A first pass finds the observed mean and a second
 * sums both terms. Both passes skip entries holding the missing-value marker.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/** <p><em><b>Nash-Sutcliffe Coefficient of Efficiency</b></em></p>
 *
 */
public class NashSutcliffe extends ObjectiveFunction
{

  NashSutcliffe()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    for (int i = 0; i < simul.length ; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      stats.addValue(observed);
    }
    
    String nashSutcliffeName = getType().name();
    // Without any observed values there is no mean, so only the name is returned.
    if (stats.getN() < 1) return ObjectiveResult.ofName(nashSutcliffeName);
    
    double mean = stats.getMean();

    SummaryStatistics stats1 = new SummaryStatistics();
    SummaryStatistics stats2 = new SummaryStatistics();
    for (int i = 0; i < simul.length ; i++)
    {
      double obs = obser[i];
      if (obs == -3.4028234663852886E38) continue;
      double diff = simul[i] - obs;
      stats1.addValue(diff*diff);
      double dev = obs - mean;
      stats2.addValue(dev*dev);
    }

    // Example: observed {1, 3}, simulated {2, 3}: mean 2, residual sum 1, deviation sum 2, result
    // 1 - 1/2 = 0.5; a perfect fit gives 1.
    double nashSutcliffe = 1 - (stats1.getSum()/stats2.getSum());

    return ObjectiveResult.of(ObjectiveValue.of(nashSutcliffeName, nashSutcliffe));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.NASH_SUTCLIFFE;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MAXIMIZE);
  }
}
