package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>First-Lag Autocorrelation of Residuals</b></em></p>
 *
 * The lag-one autocorrelation of the residuals: the sum of the products of successive residual
 * deviations from their mean over the sum of the squared deviations. Values near zero mean the
 * residuals are independent in time.
 */
public class FirstLagAutocorrelation extends ObjectiveFunction
{
  FirstLagAutocorrelation()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    int n = pairs[0].length;
    String lagName = getType().name();
    if (n < 2) return ObjectiveResult.ofName(lagName);

    double[] residuals = new double[n];
    double mean = 0.0;
    for (int i = 0; i < n; i++)
    {
      residuals[i] = pairs[0][i] - pairs[1][i];
      mean += residuals[i] / n;
    }
    double lagged = 0.0;
    double squares = 0.0;
    for (int i = 0; i < n; i++)
    {
      double dev = residuals[i] - mean;
      squares += dev*dev;
      if (i > 0) lagged += dev * (residuals[i - 1] - mean);
    }
    // Example: residuals 1, -1, 1, -1 have mean 0, lagged sum -3 and squares 4, giving -0.75.
    return ObjectiveResult.of(ObjectiveValue.of(lagName, lagged / squares));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.FIRST_LAG_AUTOCORRELATION;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return false;
  }
}
