package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Relative Index of Agreement</b></em></p>
 *
 * 1 minus the sum of the squared relative residuals (observed - simulated) / observed over the sum
 * of ((|simulated - mean| + |observed - mean|) / mean) squared. Entries with a zero observed value
 * are skipped.
 */
public class RelativeIndexAgreement extends ObjectiveFunction
{
  RelativeIndexAgreement()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    String indexName = getType().name();
    if (pairs[0].length < 1) return ObjectiveResult.ofName(indexName);

    double mean = org.apache.commons.math3.stat.StatUtils.mean(pairs[1]);
    double numerator = 0.0;
    double denominator = 0.0;
    for (int i = 0; i < pairs[0].length; i++)
    {
      double obs = pairs[1][i];
      if (obs == 0.0) continue;
      double rel = (obs - pairs[0][i]) / obs;
      numerator += rel*rel;
      double dev = (Math.abs(pairs[0][i] - mean) + Math.abs(obs - mean)) / mean;
      denominator += dev*dev;
    }
    // Example: observed 1, 3 (mean 2) and simulated 2, 4 give 1 - (10/9) / (1/4 + 9/4) = 5/9.
    return ObjectiveResult.of(ObjectiveValue.of(indexName, 1.0 - numerator / denominator));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.RELATIVE_INDEX_AGREEMENT;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    return goalType.equals(GoalType.MAXIMIZE);
  }
}
