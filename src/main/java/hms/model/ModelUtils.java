/*
 * Static helpers for options that have parents and for narrowing parameter limits.
 */
package hms.model;

import hms.ParameterLimits;
import hms.ParameterValue;

public final class ModelUtils
{
	public static boolean hasParent(ModelOption option)
	{
		return option.getParent() != null;
	}

	public static UncertaintyParameter wrapWithParent(UncertaintyParameter uncertaintyParameter)
	{
		int index = uncertaintyParameter.getIndex();
		ModelOption daddy = uncertaintyParameter.getOption().getParent();

		if (daddy == null)
			return null;

		// The new parameter keeps the original index but points at the parent option and starts
		// with an empty ParameterValue.
		return new UncertaintyParameter(daddy, index, new ParameterValue());
	}

	// Narrows the second editor's limits to the first editor's limits divided by the control value
	public static ParameterLimits intersectScaled(double control, ParameterLimits first, ParameterLimits second)
	{
		ParameterLimits result = new ParameterLimits(second);

		// A non-positive control, or missing or invalid first limits, leaves an unchanged copy of
		// second.
		if (control <= 0.0 || first == null || !first.getLower().isValid() || !first.getUpper().isValid())
			return result;

		double higherLow = second.getLower().value();
		double lowerHigh = second.getUpper().value();
		double knownLow = first.getLower().value();
		double knownHigh = first.getUpper().value();
		// For example, control 2, first 10 to 40 and second 3 to 15 give lower max(3, 5) = 5 and
		// upper min(15, 20) = 15.
		double lowIntersect = Math.max(higherLow, knownLow / control);
		double highIntersect = Math.min(lowerHigh, knownHigh / control);

		result.setLower(lowIntersect, 3);
		result.setUpper(highIntersect, 3);

		return result;
	}
}
