package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Bias Ratio</b></em></p>
 *
 * The mean of the simulated values over the mean of the observed values; 1 means no bias.
 */
public class BiasRatio extends ObjectiveFunction
{
  BiasRatio()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    String ratioName = getType().name();
    if (pairs[0].length < 1) return ObjectiveResult.ofName(ratioName);

    // Example: simulated 2, 4 against observed 1, 3 gives 3 / 2 = 1.5.
    double ratio = org.apache.commons.math3.stat.StatUtils.mean(pairs[0])
        / org.apache.commons.math3.stat.StatUtils.mean(pairs[1]);
    return ObjectiveResult.of(ObjectiveValue.of(ratioName, ratio));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.BIAS_RATIO;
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
