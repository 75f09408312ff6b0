/*
 * Watches the basin's sediment properties and, when their soil profile changes, has the reach
 * panel reload its deposition percent field from the current limit.
 */
package hms.gui.reachsed;

import hms.model.basin.SedimentProperties;
import hms.model.basin.SedimentPropertiesAdapter;
import hms.model.basin.erosion.SoilProfile;

class SedimentBasinListener extends SedimentPropertiesAdapter {
	final ReachSedPanel owner;

	SedimentBasinListener(ReachSedPanel owner, SedimentProperties basin) {
		super(basin);

		this.owner = owner;
	}

	@Override
	public void onSedimentBasinChanged(SoilProfile newValue) {
		owner.refreshDepositionPercent();
	}
}
