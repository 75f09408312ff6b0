package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Gumbel (extreme value type I) distribution, given by its location and scale.
 */
public class GumbelDistribution extends ParameterizedDistribution {

	public GumbelDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Location", "Location", "Scale", "Scale");
	}

	public GumbelDistribution(GumbelDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.GUMBEL;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.GumbelDistribution(number("Location"), number("Scale"));
		}
		return distribution;
	}
}
