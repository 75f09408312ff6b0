package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Four-parameter kappa distribution, given by its location, scale and two shape numbers.
 */
public class KappaDistribution extends ParameterizedDistribution {

	public KappaDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Location", "Location", "Scale", "Scale", "Shape", "Shape", "Shape2", "Second Shape");
	}

	public KappaDistribution(KappaDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.KAPPA;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new KappaRealDistribution(number("Location"), number("Scale"), number("Shape"), number("Shape2"));
		}
		return distribution;
	}
}
