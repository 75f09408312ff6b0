package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Percent Bias</b></em></p>
 *
 * 100 times the sum of the residuals (simulated minus observed) over the sum of the observed
 * values. It is signed, with the ideal at zero, so it is reported but not searched on.
 */
public class PercentBias extends ObjectiveFunction
{
  PercentBias()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double residuals = 0.0;
    double observedSum = 0.0;
    int count = 0;
    for (int i = 0; i < simul.length; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      residuals += simul[i] - observed;
      observedSum += observed;
      count++;
    }

    String biasName = getType().name();
    if (count < 1) return ObjectiveResult.ofName(biasName);

    // Example: simulated 2, 4 against observed 1, 3 gives 100 * 2 / 4 = 50.
    return ObjectiveResult.of(ObjectiveValue.of(biasName, 100.0 * residuals / observedSum));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.PERCENT_BIAS;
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
