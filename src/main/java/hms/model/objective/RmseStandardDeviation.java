package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>RMSE-Observations Standard Deviation Ratio</b></em></p>
 *
 * The root mean square error over the standard deviation of the observed values, which reduces to
 * the square root of the sum of squared residuals over the sum of squared observed deviations.
 */
public class RmseStandardDeviation extends ObjectiveFunction
{
  RmseStandardDeviation()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    String ratioName = getType().name();
    if (pairs[0].length < 1) return ObjectiveResult.ofName(ratioName);

    double mean = org.apache.commons.math3.stat.StatUtils.mean(pairs[1]);
    double residuals = 0.0;
    double deviations = 0.0;
    for (int i = 0; i < pairs[0].length; i++)
    {
      double diff = pairs[0][i] - pairs[1][i];
      residuals += diff*diff;
      double dev = pairs[1][i] - mean;
      deviations += dev*dev;
    }
    // Example: observed 1, 3 and simulated 2, 4 give sqrt(2 / 2) = 1.
    return ObjectiveResult.of(ObjectiveValue.of(ratioName, Math.sqrt(residuals / deviations)));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.RMSE_STANDARD_DEVIATION;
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
