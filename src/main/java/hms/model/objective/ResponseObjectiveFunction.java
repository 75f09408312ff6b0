package hms.model.objective;

import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.StatUtils;

/**
 * <p><em><b>Response</b></em></p>
 *
 * The objective of a response trial is the simulated response itself; no observed values take
 * part. Which response is meant is carried by the trial's objective type: the peak for peak flow
 * and peak stage, the total for flow volume and precipitation. Without a trial the peak is used.
 */
public class ResponseObjectiveFunction extends ObjectiveFunction
{
  ResponseObjectiveFunction()
  {
    super();
  }

  @Override
  public ObjectiveResult evaluate(double[] simul, double[] obser)
  {
    String responseName = getType().name();
    if (simul.length < 1) return ObjectiveResult.ofName(responseName);

    ObjectiveType type = cache instanceof OptimizationAnalysis trial ? trial.getObjectiveType() : ObjectiveType.PEAK_FLOW;
    // Example: simulated 2, 5, 3 give a peak of 5 and a total of 10.
    double response = switch (type)
    {
      case FLOW_VOLUME, PRECIPITATION_TOTAL -> StatUtils.sum(simul);
      default -> StatUtils.max(simul);
    };
    return ObjectiveResult.of(ObjectiveValue.of(responseName, response));
  }

  @Override
  public hms.model.objective.ObjectiveType getType()
  {
    return hms.model.objective.ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION;
  }

  @Override
  public boolean acceptsErrorType(ObjectiveType errorType)
  {
    return !errorType.isStatistic() && errorType != ObjectiveType.UNDEFINED;
  }

  @Override
  public boolean acceptsGoalType(GoalType goalType)
  {
    // A response may be driven up or down.
    return true;
  }
}
