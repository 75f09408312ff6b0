/*
 * Forwards each change to a reach's sediment settings to the owning panel's matching refresh
 * method, so the rows reflect the model. Bed, temperature, erosion and deposition changes each
 * reach only the rows they affect.
 */
package hms.gui.reachsed;

import hms.ParameterValue;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.BasinSettingsAdapter;
import hms.model.basin.erosion.DepositionLimit;
import hms.model.basin.erosion.ErosionLimit;

class ReachListener extends BasinSettingsAdapter {
	final ReachSedPanel owner;

	ReachListener(ReachSedPanel owner, ReachSedimentSettings reach) {
		super(reach);

		this.owner = owner;
	}

	@Override
	public void onBedDepthChanged(ParameterValue newValue) {
		owner.refreshBedDepth();
	}

	@Override
	public void onBedWidthChanged(ParameterValue newValue) {
		owner.refreshBedWidth();
	}

	@Override
	public void onActiveFactorChanged(ParameterValue newValue) {
		owner.refreshActiveFactor();
	}

	@Override
	public void onTempAvgChanged(ParameterValue newValue) {
		owner.refreshTempAvg();
	}

	@Override
	public void onTempMethodChanged(boolean newValue) {
		owner.refreshTempMethod();
	}

	@Override
	public void onTempGageChanged(String gage) {
		owner.refreshTempGage();
	}

	/**
	 * A new limit object replaces the old one, so the percent listener is moved to it first. Then
	 * the combo entry and the percent field are refreshed; the field is blank unless the new type
	 * is percent.
	 */
	@Override
	public void onDepositionLimitChanged(DepositionLimit newValue) {
		owner.refreshPercentListener();
		owner.refreshDepositionLimit();
		owner.refreshDepositionPercent();
	}

	@Override
	public void onErosionLimitChanged(ErosionLimit newValue) {
		owner.refreshErosionLimit();
	}
}
