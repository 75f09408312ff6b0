package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Variability Ratio</b></em></p>
 *
 * The coefficient of variation (standard deviation over mean) of the simulated values over that
 * of the observed values, as the modified Kling-Gupta efficiency uses it; 1 is ideal.
 */
public class VariabilityRatio extends ObjectiveFunction
{
  VariabilityRatio()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    String ratioName = getType().name();
    if (pairs[0].length < 2) return ObjectiveResult.ofName(ratioName);

    SummaryStatistics simulated = new SummaryStatistics();
    SummaryStatistics observed = new SummaryStatistics();
    for (int i = 0; i < pairs[0].length; i++)
    {
      simulated.addValue(pairs[0][i]);
      observed.addValue(pairs[1][i]);
    }
    // Example: simulated 2, 4, 6 (cv 0.5) against observed 1, 3, 2 (cv 0.5) gives 1.
    double ratio = (simulated.getStandardDeviation() / simulated.getMean())
        / (observed.getStandardDeviation() / observed.getMean());
    return ObjectiveResult.of(ObjectiveValue.of(ratioName, ratio));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.VARIABILITY_RATIO;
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
