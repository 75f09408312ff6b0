/*
 * Watches one percent deposition limit and, when the fraction of any grain size group changes, has
 * the owning panel reload its single deposition percent field, which shows the clay fraction.
 */
package hms.gui.reachsed;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.PercentDepositionLimit;
import hms.model.basin.erosion.PercentDepositionLimitAdapter;

class PercentListener extends PercentDepositionLimitAdapter {
	final ReachSedPanel owner;

	PercentListener(ReachSedPanel owner, PercentDepositionLimit percentLimit) {
		super(percentLimit);

		this.owner = owner;
	}

	@Override
	public void onSedimentFractionChanged(GrainSizeGroup kind, ParameterValue newValue) {
		owner.refreshDepositionPercent();
	}

}
