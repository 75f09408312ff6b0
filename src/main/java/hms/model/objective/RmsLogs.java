package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Root Mean Square of Log Residuals</b></em></p>
 *
 * The square root of the mean squared difference of the natural logarithms of the simulated and
 * observed values. Entries where either value is not positive have no logarithm and are skipped.
 */
public class RmsLogs extends ObjectiveFunction
{
  RmsLogs()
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
      if (observed == -3.4028234663852886E38 || observed <= 0.0 || simul[i] <= 0.0) continue;
      double diff = Math.log(simul[i]) - Math.log(observed);
      stats.addValue(diff*diff);
    }

    String logName = getType().name();
    if (stats.getN() < 1) return ObjectiveResult.ofName(logName);

    // Example: simulated e against observed 1 gives a log residual of 1, so the value is 1.
    return ObjectiveResult.of(ObjectiveValue.of(logName, Math.sqrt(stats.getMean())));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.RMS_LOGS;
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
