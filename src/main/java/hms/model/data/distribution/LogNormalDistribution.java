package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Log-normal distribution, given by the mean and standard deviation of the natural logarithm of the values.
 */
public class LogNormalDistribution extends ParameterizedDistribution {

	public LogNormalDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Mean", "Mean", "StandardDeviation", "Standard Deviation");
	}

	public LogNormalDistribution(LogNormalDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.LOG_NORMAL;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.LogNormalDistribution(number("Mean"), number("StandardDeviation"));
		}
		return distribution;
	}
}
