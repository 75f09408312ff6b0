/*
 * Computes a peak-weighted root-mean-square error in two passes over the arrays. The first pass
 * gathers the observed mean; the second applies the weights and averages the results.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * Root-mean-square error in which each squared residual is weighted by
 * (observed + mean observed) / (2 * mean observed), so residuals at high
 * observed values count more. Observed values equal to the missing-value
 * marker are skipped.
 */
public class PeakWeightedRmsObjective extends ObjectiveFunction {

    PeakWeightedRmsObjective() { 
    }

    @Override
    public ObjectiveResult evaluate(final double[] simulatedValues, final double[] observedValues) {
        final SummaryStatistics observedSummary = new SummaryStatistics();
        // Loops over the simulated length, so observedValues must be at least that long.
        for (int i = 0; i < simulatedValues.length; ++i) {
            if (observedValues[i] == -3.4028234663852886E38) continue;
            observedSummary.addValue(observedValues[i]);
        }
        
        final String objName = this.getType().name();
        // When every observed value is missing, the result is a single value holding the
        // missing-value marker.
        if (observedSummary.getN() < 1) return ObjectiveResult.ofName(objName);

        final SummaryStatistics summary2 = new SummaryStatistics();
        for (int i = 0; i < simulatedValues.length; ++i) {
            if (observedValues[i] == -3.4028234663852886E38) continue;
            double n = simulatedValues[i] - observedValues[i];
            // Example: a mean observed value of 10, an observed value of 30 and a simulated value
            // of 33 give 9 * (30 + 10) / 20 = 18.
            summary2.addValue(n * n * (observedValues[i] + observedSummary.getMean()) / (2 * observedSummary.getMean()));
        }
        
        // Divides the weighted sum by the count of points used, then takes the square root.
        return ObjectiveResult.of(ObjectiveValue.of(objName, Math.sqrt(summary2.getSum() / summary2.getN())));
    }

    @Override
    public ObjectiveType getType() {
        return ObjectiveType.PEAK_WEIGHTED_RMS_ERROR;
    }

	@Override
	public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType) {
		// Accepts only the flow and SWE error types from the optimization package's ObjectiveType.
		return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR) || errorType.equals(hms.model.optimization.ObjectiveType.SWE_ERROR);
	}

	@Override
	public boolean acceptsGoalType(GoalType goalType) {
		return goalType.equals(GoalType.MINIMIZE);
	}
}
