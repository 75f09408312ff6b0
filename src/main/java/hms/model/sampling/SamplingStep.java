package hms.model.sampling;

import hms.model.data.distribution.ProbabilityDistribution;

/**
 * An observer that will allow listeners to inspect a sampling method for validity in steps.
 * This is only used for epsilon sampling methods.
 */
public class SamplingStep extends SamplingMethodObserver
{
	/**
	 * @param method the epsilon sampling method to observe
	 */
	public SamplingStep(EpsilonSamplingMethod method)
	{
		super(method);
	}

	/**
	 * Triggered when the assigned distribution is edited.
	 *
	 * @param distribution The assigned, updated distribution. This is the same as context.getDistribution().
	 */
	public void applyDistribution(ProbabilityDistribution distribution) {}
}
