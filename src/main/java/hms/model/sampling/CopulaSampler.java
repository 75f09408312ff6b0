package hms.model.sampling;

import hms.model.copula.CopulaType;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * An observer that will allow listeners to inspect a sampling method for
 * copula changes.
 */
public class CopulaSampler extends SamplingMethodObserver
{
	/**
	 * Both callbacks are empty here. onCopulaChanged fires only when setCopulaType changes the
	 * type, and onDistributionChanged only when distributionFor creates a new distribution.
	 */
	public CopulaSampler(CopulaSamplingMethod context)
	{
		super(context);
	}

	/**
	 * Triggered when the copula type is changed. This indicates that the structure of
	 * copulas should be reevaluated because the contexts (variables) may have moved.
	 *
	 * @param type The new copula type
	 */
	public void onCopulaChanged(CopulaType type) {}

	/**
	 * Triggered when the assigned distribution is edited.
	 *
	 * @param distribution The assigned, updated distribution. This is the same as context.getDistribution().
	 */
	public void onDistributionChanged(ProbabilityDistribution distribution) {}
}
