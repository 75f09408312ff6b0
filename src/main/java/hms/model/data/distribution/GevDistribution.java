package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * Generalized extreme value distribution, given by its location, scale and shape.
 */
public class GevDistribution extends ParameterizedDistribution {

	public GevDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed, "Location", "Location", "Scale", "Scale", "Shape", "Shape");
	}

	public GevDistribution(GevDistribution src, DistributionOwner owner) {
		super(src, owner);
	}

	@Override
	public DistributionType getType() {
		return DistributionType.GEV;
	}

	/**
	 * Built once from the current numbers and reused until they change.
	 */
	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			distribution = new KappaRealDistribution(number("Location"), number("Scale"), number("Shape"), 0);
		}
		return distribution;
	}
}
