package hms.model.data.distribution;

import org.apache.commons.math3.distribution.ConstantRealDistribution;
import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * A distribution that always gives one value.
 */
public class ConstantDistribution extends ParameterizedDistribution {

	public ConstantDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Value", "Value");
	}

	public ConstantDistribution(ConstantDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.CONSTANT;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new ConstantRealDistribution(number("Value"));
		}
		return distribution;
	}
}
