/*
 * Scores simulated against observed values by the largest squared residual over entries that have
 * an observed value; it is minimized and accepted for both flow and SWE error types.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/** <p><em><b>Maximum Squared Residual</b></em></p>
 *
 */
public class MaxSquaredResidual extends ObjectiveFunction
{
  MaxSquaredResidual()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    for (int i = 0; i < simul.length ; i++)
    {
      double obs = obser[i];
      if (obs == -3.4028234663852886E38) continue;
      double diff = simul[i] - obs;
      // Example: differences -1 and 4 give squares 1 and 16, so the result is 16; squaring makes
      // the sign irrelevant.
      stats.addValue(diff*diff);
    }

    String maxName = getType().name();
    if (stats.getN() > 0)
    {
    final double max = stats.getMax();
    
    return ObjectiveResult.of(ObjectiveValue.of(maxName, max));
    }

    // If the arrays are empty or every observed value is the missing-value marker, only the name
    // is returned.
    return ObjectiveResult.ofName(maxName);
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.MAX_SQUARED_RESIDUAL;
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
