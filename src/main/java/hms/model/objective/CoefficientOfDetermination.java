/*
 * Scores how closely simulated values track observed ones by squaring the Pearson correlation that
 * a new CorrelationCoefficient computes from the same arrays, and returns the square first and the
 * correlation second.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * <p><em><b>Coefficient of Determination</b></em></p>
 *
 * The square of the Pearson correlation coefficient; the coefficient is returned as the second
 * value.
 */
public class CoefficientOfDetermination extends ObjectiveFunction
{
  CoefficientOfDetermination()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    CorrelationCoefficient coefficient = new CorrelationCoefficient();
    String rName = coefficient.getType().name();
    // The correlation is the only value CorrelationCoefficient stores in its result.
    double r = coefficient.evaluate(simul, obser).getFirstValue();

    String r2Name = getType().name();
    // A correlation equal to the missing-value marker skips squaring and returns only the name.
    if (r == -3.4028234663852886E38) return ObjectiveResult.ofName(r2Name);

    // Example: r = 0.5 gives 0.25.
    return ObjectiveResult.of(ObjectiveValue.of(r2Name, r*r), ObjectiveValue.of(rName, r));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.COEFFICIENT_OF_DETERMINATION;
  }

  @Override
  public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType)
  {
    return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR);
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    // Only a maximizing search accepts it.
    return goalType.equals(GoalType.MAXIMIZE);
  }
}
