package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * <p><em><b>Percent Error in Peak Flow</b></em></p>
 *
 * 100 times the absolute difference of the simulated and observed peaks over the observed
 * peak. The peaks are the largest values in the window and need not fall at the same time.
 */
public class PercentErrorPeakFlow extends ObjectiveFunction
{
  PercentErrorPeakFlow()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    SummaryStatistics simulated = new SummaryStatistics();
    SummaryStatistics observed = new SummaryStatistics();
    for (int i = 0; i < simul.length; i++)
    {
      if (obser[i] == -3.4028234663852886E38) continue;
      simulated.addValue(simul[i]);
      observed.addValue(obser[i]);
    }

    String peakName = getType().name();
    if (observed.getN() < 1) return ObjectiveResult.ofName(peakName);

    // Example: a simulated peak of 90 against an observed peak of 100 gives 10.
    double error = 100.0 * Math.abs(simulated.getMax() - observed.getMax()) / observed.getMax();
    return ObjectiveResult.of(ObjectiveValue.of(peakName, error));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.PERCENT_ERROR_PEAK_FLOW;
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
