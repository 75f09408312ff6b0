package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.EnumeratedRealDistribution;

/**
 * Distribution over a list of values, each as likely as the others; samplers may instead pick a value by its index.
 */
public class IndexedValueDistribution extends ValueListDistribution {

	public IndexedValueDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed);
	}

	public IndexedValueDistribution(IndexedValueDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.INDEXED_VALUE;
	}

	/**
	 * Built once from the current values and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new EnumeratedRealDistribution(numbers());
		}
		return distribution;
	}
}
