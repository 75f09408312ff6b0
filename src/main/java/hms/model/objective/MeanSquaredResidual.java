/*
 * Reports the mean squared residual by dividing a SumSquaredResiduals total by the array length,
 * and returns that total as a second value.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**<p><em><b>Mean Squared Residual</b></em></p>
 * 
 */
public class MeanSquaredResidual extends ObjectiveFunction
{
  MeanSquaredResidual()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SumSquaredResiduals squares = new SumSquaredResiduals();
    String sumSquaredName = squares.getType().name();
    double sumSquared = squares.evaluate(simul, obser).getFirstValue();

    String meanSquaredName = getType().name();
    if (simul.length > 0)
    {
      // The divisor is simul.length, which counts every entry, including those with a missing
      // observed value: a total of 10 over 4 entries gives 2.5.
      double meanSquared = sumSquared/simul.length;
      return ObjectiveResult.of(ObjectiveValue.of(meanSquaredName, meanSquared),
          ObjectiveValue.of(sumSquaredName, sumSquared));
    }

    // Empty arrays yield only the name.
    return ObjectiveResult.ofName(meanSquaredName);
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.MEAN_SQUARED_RESIDUAL;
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
