/*
 * Measures linear agreement between simulated and observed values with the Pearson correlation
 * from Apache Commons Math, after dropping the entries whose observed value is the missing-value
 * marker.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Pearson Correlation Coefficient</b></em></p>
 *
 * The covariance of the simulated and observed values over the product of their standard
 * deviations.
 */
public class CorrelationCoefficient extends ObjectiveFunction
{
  CorrelationCoefficient()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    double[][] pairs = pairs(simul, obser);
    String correlationName = getType().name();
    // A correlation needs at least two kept pairs, so zero or one returns a result with only the
    // name.
    if (pairs[0].length < 2) return ObjectiveResult.ofName(correlationName);

    // Example: simulated 2, 4, 6 against observed 1, 3, 2 gives 0.5.
    double r = new org.apache.commons.math3.stat.correlation.PearsonsCorrelation().correlation(pairs[0], pairs[1]);
    return ObjectiveResult.of(ObjectiveValue.of(correlationName, r));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.CORRELATION_COEFFICIENT;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    // Only flow error targets take this statistic.
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    // Only a maximizing search accepts it, since larger values mean closer agreement.
    return goalType.equals(GoalType.MAXIMIZE);
  }
}
