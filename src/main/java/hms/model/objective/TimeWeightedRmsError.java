package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Time-Weighted Root Mean Square Error</b></em></p>
 *
 * Root mean square error in which the squared residual of the k-th entry (1-based) is weighted by
 * 2k / (n + 1), so the weights average one and later times count more.
 */
public class TimeWeightedRmsError extends ObjectiveFunction
{
  TimeWeightedRmsError()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    int n = pairs[0].length;
    String rmsName = getType().name();
    if (n < 1) return ObjectiveResult.ofName(rmsName);

    double sum = 0.0;
    for (int k = 1; k <= n; k++)
    {
      double diff = pairs[0][k - 1] - pairs[1][k - 1];
      sum += diff * diff * 2.0 * k / (n + 1.0);
    }
    // Example: residuals 1 and 2 get weights 2/3 and 4/3, giving sqrt((2/3 + 16/3) / 2) = sqrt(3).
    return ObjectiveResult.of(ObjectiveValue.of(rmsName, Math.sqrt(sum / n)));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.TIME_WEIGHTED_RMS_ERROR;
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
