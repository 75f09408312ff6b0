package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Exponential distribution, given by its mean.
 */
public class ExponentialDistribution extends ParameterizedDistribution {

	public ExponentialDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Mean", "Mean");
	}

	public ExponentialDistribution(ExponentialDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.EXPONENTIAL;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.ExponentialDistribution(number("Mean"));
		}
		return distribution;
	}
}
