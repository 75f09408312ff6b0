/*
 * Scores simulated against observed values by the mean absolute residual over entries that have an
 * observed value; it is minimized and accepted for flow and SWE error types.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/** <p><em><b>Mean Absolute Residual</b></em></p>
 * 
 * 
 */
public class MeanAbsoluteResidual extends ObjectiveFunction
{
  MeanAbsoluteResidual()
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
      stats.addValue(Math.abs(simul[i] - observed));
    }
    
    String meanName = getType().name();
    if (stats.getN() > 0)
    {
      // The divisor counts only kept entries: residuals 1 and 4 give 5 / 2 = 2.5.
      double meanAbsolute = stats.getSum()/stats.getN();

      return ObjectiveResult.of(ObjectiveValue.of(meanName, meanAbsolute));
    }

    // With no kept entries no value is produced, which also avoids dividing by zero.
    return ObjectiveResult.ofName(meanName);
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.MEAN_ABSOLUTE_RESIDUAL;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR)
        || errorType.equals(hms.model.optimization.ObjectiveType.SWE_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MINIMIZE);
  }

}
