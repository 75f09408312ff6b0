/*
 * Computes an index of agreement: one minus the sum of squared residuals divided by the sum of
 * squared combined deviations from the observed mean. Entries whose observed value is the
 * missing-value marker are left out, and the result also reports the sum of squares as a second
 * value.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/** <p><em><b>Index of Agreement</b></em></p>
 *
 */
public class IndexAgreement extends ObjectiveFunction
{
  IndexAgreement()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SumSquaredResiduals squares = new SumSquaredResiduals();
    String sumSquaresName = squares.getType().name();
    // The numerator comes from a separate SumSquaredResiduals evaluation on the same arrays.
    double sumSquares = squares.evaluate(simul, obser).getFirstValue();

    SummaryStatistics stats = new SummaryStatistics();
    for (int i = 0; i < simul.length ; i++)
    {
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      stats.addValue(observed);
    }
    
    String indexName = getType().name();
    // Without any observed value there is no mean, so the result carries only the name.
    if (stats.getN() < 1) return ObjectiveResult.ofName(indexName);

    double observedMean = stats.getMean();
    SummaryStatistics stats2 = new SummaryStatistics();
    for (int i = 0; i < simul.length ; i++)
    {
      double simulated = simul[i];
      double observed = obser[i];
      if (observed == -3.4028234663852886E38) continue;
      double component = Math.abs(simulated - observedMean) + Math.abs(observed - observedMean);
      stats2.addValue(component*component);
    }

    // Example: observed {1, 3}, simulated {2, 3}, mean 2: the terms (0+1)² = 1 and (1+1)² = 4 sum
    // to 5, so a sum of squares of 1 gives 1 - 1/5 = 0.8.
    double index = 1.0 - (sumSquares/stats2.getSum());

    return ObjectiveResult.of(ObjectiveValue.of(indexName, index), ObjectiveValue.of(sumSquaresName, sumSquares));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.INDEX_AGREEMENT;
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
