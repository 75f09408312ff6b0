package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Beta distribution on the unit interval, given by its two shape numbers.
 */
public class BetaDistribution extends ParameterizedDistribution {

	public BetaDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Alpha", "Alpha", "Beta", "Beta");
	}

	public BetaDistribution(BetaDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.BETA;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.BetaDistribution(number("Alpha"), number("Beta"));
		}
		return distribution;
	}
}
