package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Empirical distribution of a sample of values.
 */
public class EmpiricalDistribution extends ValueListDistribution {

	public EmpiricalDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed);
	}

	public EmpiricalDistribution(EmpiricalDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.EMPIRICAL;
	}

	/**
	 * Built once from the current values and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = empirical();
		}
		return distribution;
	}

	/** The sample's distribution, with one bin per value so that small samples keep their shape. */
	private AbstractRealDistribution empirical() {
		double[] sample = numbers();
		org.apache.commons.math3.random.EmpiricalDistribution result =
				new org.apache.commons.math3.random.EmpiricalDistribution(Math.max(1, sample.length));
		result.load(sample);
		return result;
	}
}
