package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;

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

	/**
	 * @return the mean, as the parameter editor shows it
	 */
	public ParameterValue getMean() {
		return get("Mean");
	}

	/**
	 * @param value the new mean
	 * @return the status of the set, 0 when unchanged
	 */
	public int setMean(HecDouble value) {
		return set("Mean", value);
	}
}
