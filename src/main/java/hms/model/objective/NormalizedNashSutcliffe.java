/*
 * Rescales the Nash-Sutcliffe efficiency as 1 / (2 - NSE) and returns it together with the raw
 * efficiency as a second value.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/** <p><em><b>Normalized Nash Sutcliffe</b></em></p>
 *
 */
public class NormalizedNashSutcliffe extends ObjectiveFunction
{
  NormalizedNashSutcliffe()
  {
    super();
  }


  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    NashSutcliffe nash = new NashSutcliffe();
    String nashSutcliffeName = nash.getType().name();
    double nashSutcliffe = nash.evaluate(simul, obser).getFirstValue();

    // Maps an NSE of 1 to 1, 0 to 0.5 and 0.5 to about 0.667; a large negative NSE approaches 0,
    // so for any NSE up to 1 the result lies in (0, 1].
    double normalized = 1.0/(2.0 - nashSutcliffe);

    String normalizedNSC = getType().name();
    return ObjectiveResult.of(ObjectiveValue.of(normalizedNSC, normalized),
        ObjectiveValue.of(nashSutcliffeName, nashSutcliffe));
  }

  @Override
  public ObjectiveType getType()
  {
    return ObjectiveType.NORMALIZED_NASH_SUTCLIFFE;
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
