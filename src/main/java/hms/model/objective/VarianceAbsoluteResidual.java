/*
 * Measures how much the size of the residual varies. Each absolute residual of an unmarked entry
 * goes into a SummaryStatistics, and its bias-corrected variance is the result, which a trial may
 * only minimize for flow error.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Variance of Absolute Residuals</b></em></p>
 *
 * The sample variance (divided by n - 1) of the absolute residuals.
 */
public class VarianceAbsoluteResidual extends ObjectiveFunction
{
  VarianceAbsoluteResidual()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    for (int i = 0; i < simul.length; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      stats.addValue(Math.abs(simul[i] - observed));
    }

    String varianceName = getType().name();
    // Fewer than two kept entries, including empty input or every entry marked, give a result
    // carrying only the name, since SummaryStatistics reports a variance of 0 for a single value.
    if (stats.getN() < 2) return ObjectiveResult.ofName(varianceName);

    // Example: absolute residuals 1, 3, 2 have mean 2 and variance 1.
    return ObjectiveResult.of(ObjectiveValue.of(varianceName, stats.getVariance()));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.VARIANCE_ABSOLUTE_RESIDUAL;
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
