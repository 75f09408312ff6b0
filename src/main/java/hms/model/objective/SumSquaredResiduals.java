package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Sum of Squared Residuals</b></em></p>
 *
 * The sum of the squared residuals over the entries whose observed value is not missing. The
 * number of entries summed is kept as the value count, which the Markov chain likelihood needs.
 */
public class SumSquaredResiduals extends ObjectiveFunction
{
  SumSquaredResiduals()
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
      double diff = simul[i] - observed;
      stats.addValue(diff*diff);
    }
    setValueCount(stats.getN());

    String sumName = getType().name();
    if (stats.getN() < 1) return ObjectiveResult.ofName(sumName);

    // Example: residuals 1, -3, 2 give 1 + 9 + 4 = 14.
    return ObjectiveResult.of(ObjectiveValue.of(sumName, stats.getSum()));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.SUM_SQUARED_RESIDUALS;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR)
        || errorType.equals(hms.model.optimization.ObjectiveType.SWE_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MINIMIZE);
  }
}
