package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * The PeakWeightedVariablePowerObjective sums the absolute residuals, each raised to a power
 * that grows with the observed value, so residuals at high observed values count more.
 */
public class PeakWeightedVariablePowerObjective extends ObjectiveFunction {

    PeakWeightedVariablePowerObjective() { 
    }

    /**
     * Normalizes each observed value by the minimum and maximum of the observed series and
     * sums |simulated - observed| raised to the power (normalized + 1). Observed values equal
     * to the missing-value marker are skipped.
     * @param simulatedValues the collection of contemporaneous values computed by a model
     * @param observedValues the collection of contemporaneous values obtained externally
     * @return the calculated value of the function
     */
    @Override
    public ObjectiveResult evaluate(final double[] simulatedValues, final double[] observedValues) {
        final SummaryStatistics summary = new SummaryStatistics();
        for (int i = 0; i < simulatedValues.length; ++i) {
            if (observedValues[i] == -3.4028234663852886E38) continue;
            summary.addValue(observedValues[i]);
        }
        final String objName = this.getType().name();
        // Returns the marker under this name when every observed value is missing.
        if (summary.getN() < 1) return ObjectiveResult.ofName(objName);

        final SummaryStatistics summary2 = new SummaryStatistics();
        for (int i = 0; i < simulatedValues.length; ++i) {
            if (observedValues[i] == -3.4028234663852886E38) continue;
            // Maps the observed range onto 0..1, so the power runs from 1 at the minimum to 2 at
            // the maximum. Example: min 0, max 100, observed 50 gives power 1.5, and a residual of
            // 4 adds 4^1.5 = 8.
            double normalized = normalize(observedValues[i],summary.getMin(),summary.getMax());
            summary2.addValue(Math.pow(Math.abs(simulatedValues[i] - observedValues[i]),normalized + 1d));
        }

        // A plain sum, not averaged, so the value grows with the number of points.
        return ObjectiveResult.of(ObjectiveValue.of(objName, summary2.getSum()));
    }

	@Override
	public ObjectiveType getType() {
		return ObjectiveType.PEAK_WEIGHTED_VARIABLE_POWER;
	}

	@Override
	public boolean acceptsErrorType(hms.model.optimization.ObjectiveType errorType) {
		return errorType.equals(hms.model.optimization.ObjectiveType.FLOW_ERROR) || errorType.equals(hms.model.optimization.ObjectiveType.SWE_ERROR);
	}

	@Override
	public boolean acceptsGoalType(GoalType goalType) {
		return goalType.equals(GoalType.MINIMIZE);
	}
	
    private static double normalize(final double value, final double min, final double max) {
		if (max == min) return 0d;
		return (value - min) / (max - min);
	}
}
