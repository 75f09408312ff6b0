package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Gamma distribution, given by its shape and scale.
 */
public class GammaDistribution extends ParameterizedDistribution {

	public GammaDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Shape", "Shape", "Scale", "Scale");
	}

	public GammaDistribution(GammaDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.GAMMA;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.GammaDistribution(number("Shape"), number("Scale"));
		}
		return distribution;
	}
}
