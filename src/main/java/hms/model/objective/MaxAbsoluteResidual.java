/*
 * Scores simulated against observed values by the largest absolute residual, skipping entries
 * whose observed value is the missing-value marker; lower is better.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/** <p><em><b>Maximum Absolute Residual</b></em></p>
 * 
 */
public class MaxAbsoluteResidual extends ObjectiveFunction
{
  MaxAbsoluteResidual()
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
      // Example: simulated {2, 5} and observed {3, 1} give residuals 1 and 4, so the result is 4.
      stats.addValue(Math.abs(simul[i] - observed));
    }
    
    String maxName = getType().name();
    if (stats.getN()> 0)
    {
      double max = stats.getMax();
      return ObjectiveResult.of(ObjectiveValue.of(maxName, max));
    }

    // With no usable pair the result carries only the name and no value.
    return ObjectiveResult.ofName(maxName);
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.MAX_ABSOLUTE_RESIDUAL;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);

  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MINIMIZE);
  }
}
