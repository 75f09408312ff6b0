package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Weibull distribution, given by its shape and scale.
 */
public class WeibullDistribution extends ParameterizedDistribution {

	public WeibullDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Shape", "Shape", "Scale", "Scale");
	}

	public WeibullDistribution(WeibullDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.WEIBULL;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.WeibullDistribution(number("Shape"), number("Scale"));
		}
		return distribution;
	}
}
