/*
 * Computes the modified Kling-Gupta efficiency by evaluating correlation, bias ratio and
 * variability ratio objectives on the same arrays. It then measures their Euclidean distance from
 * the ideal point where all three equal 1. The result lists the efficiency first, then the three
 * components.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/** <p><em><b>Modified Kling Gupta</b></em></p>
 * 
 * 
 */
public class ModifiedKlingGupta extends ObjectiveFunction
{
  ModifiedKlingGupta()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    CorrelationCoefficient coefficient = new CorrelationCoefficient();
    String r = coefficient.getType().name();
    // Only the first value of each component result is used.
    double correlationCoefficient = coefficient.evaluate(simul, obser).getFirstValue();

    BiasRatio beta = new BiasRatio();
    String bR = beta.getType().name();
    double biasRatio = beta.evaluate(simul, obser).getFirstValue();

    VariabilityRatio ratio = new VariabilityRatio();
    String vR = ratio.getType().name();
    double variabilityRatio = ratio.evaluate(simul, obser).getFirstValue();

    String eMKGName = getType().name();
    // Example: r = 0.9, bias 1.1 and variability 1.0 give 1 - sqrt(0.01 + 0.01 + 0) ≈ 0.859; a
    // perfect match gives 1, which is why the goal is MAXIMIZE.
    double eMKG = 1.0 - Math.sqrt((correlationCoefficient - 1.0)*(correlationCoefficient - 1.0) +
        (biasRatio - 1.0)*(biasRatio - 1.0) + (variabilityRatio - 1.0)*(variabilityRatio - 1.0));

    return ObjectiveResult.of(ObjectiveValue.of(eMKGName, eMKG), ObjectiveValue.of(r, correlationCoefficient),
        ObjectiveValue.of(bR, biasRatio), ObjectiveValue.of(vR, variabilityRatio));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.MODIFIED_KLING_GUPTA;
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
