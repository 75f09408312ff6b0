package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Uniform distribution between a minimum and a maximum.
 */
public class UniformDistribution extends ParameterizedDistribution {

	public UniformDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Minimum", "Minimum", "Maximum", "Maximum");
	}

	public UniformDistribution(UniformDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.UNIFORM;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new org.apache.commons.math3.distribution.UniformRealDistribution(number("Minimum"), number("Maximum"));
		}
		return distribution;
	}

	/**
	 * @param value the new minimum
	 * @return the status of the set, 0 when unchanged
	 */
	public int setMinimum(HecDouble value) {
		return set("Minimum", value);
	}

	/**
	 * @param value the new maximum
	 * @return the status of the set, 0 when unchanged
	 */
	public int setMaximum(HecDouble value) {
		return set("Maximum", value);
	}
}
