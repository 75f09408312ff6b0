/*
 * Measures the spread of the squared residuals. Each entry whose observed value is not the marker
 * adds (simulated - observed) squared to a SummaryStatistics, whose n - 1 variance is reported
 * under the objective type's name.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Variance of Squared Residuals</b></em></p>
 *
 * The sample variance (divided by n - 1) of the squared residuals.
 */
public class VarianceSquaredResidual extends ObjectiveFunction
{
  VarianceSquaredResidual()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    // obser is read at each index of simul, so it must be at least as long as simul; any longer
    // tail of obser is ignored.
    for (int i = 0; i < simul.length; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      double diff = simul[i] - observed;
      stats.addValue(diff*diff);
    }

    String varianceName = getType().name();
    // A variance needs two entries.
    if (stats.getN() < 2) return ObjectiveResult.ofName(varianceName);

    // Example: squared residuals 1, 9, 4 have mean 14/3 and variance 49/3.
    return ObjectiveResult.of(ObjectiveValue.of(varianceName, stats.getVariance()));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.VARIANCE_SQUARED_RESIDUAL;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    // Only the flow error type is accepted; every other error type, including SWE error, is
    // refused.
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MINIMIZE);
  }
}
