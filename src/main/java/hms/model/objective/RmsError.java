package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Root Mean Square Error</b></em></p>
 *
 * The square root of the mean squared residual over the entries whose observed value is not missing.
 */
public class RmsError extends ObjectiveFunction
{
  RmsError()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics stats = new SummaryStatistics();
    // The loop runs to simul.length, so obser must be at least as long. Entries whose observed
    // value equals this marker are skipped.
    for (int i = 0; i < simul.length; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      double diff = simul[i] - observed;
      stats.addValue(diff*diff);
    }

    String rmsName = getType().name();
    if (stats.getN() < 1) return ObjectiveResult.ofName(rmsName);

    // Example: residuals 1, -3, 2 square to 1, 9, 4, so the value is sqrt(14/3).
    return ObjectiveResult.of(ObjectiveValue.of(rmsName, Math.sqrt(stats.getMean())));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.RMS_ERROR;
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
