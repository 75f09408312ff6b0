/*
 * Scores a simulated series against an observed one by adding up the absolute residuals, skipping
 * entries whose observed value equals the marker constant. The sum is reported under the objective
 * type's name, and a trial may use it only to minimize flow error.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Sum of Absolute Residuals</b></em></p>
 *
 * The sum of the absolute residuals over the entries whose observed value is not missing.
 */
public class SumAbsoluteResiduals extends ObjectiveFunction
{
  SumAbsoluteResiduals()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    // The loop reads obser at every index of simul, so obser must be at least as long as simul or
    // an ArrayIndexOutOfBoundsException is thrown; extra observed entries are ignored.
    for (int i = 0; i < simul.length; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      stats.addValue(Math.abs(simul[i] - observed));
    }

    String sumName = getType().name();
    if (stats.getN() < 1) return ObjectiveResult.ofName(sumName);

    // Example: residuals 1, -3, 2 give 6.
    return ObjectiveResult.of(ObjectiveValue.of(sumName, stats.getSum()));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.SUM_ABSOLUTE_RESIDUALS;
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
