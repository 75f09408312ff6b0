package hms.gui.reachsed;

import hms.ParameterValue;
import hms.model.basin.erosion.BasinTableKind;
import hms.model.basin.erosion.PercentDepositionLimit;
import hms.model.basin.erosion.PercentDepositionLimitAdapter;

class PercentListener extends PercentDepositionLimitAdapter {
	final ReachSedPanel owner;

	PercentListener(ReachSedPanel owner, PercentDepositionLimit percentLimit) {
		super(percentLimit);

		this.owner = owner;
	}

	@Override
	public void onSedimentFractionChanged(BasinTableKind kind, ParameterValue newValue) {
		owner.refreshDepositionPercent();
	}

}
