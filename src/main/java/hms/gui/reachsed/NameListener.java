/*
 * Relays name changes of the reach's erosion totals to its panel, which then re-selects that name
 * in the grade curve selector.
 */
package hms.gui.reachsed;

import hms.model.basin.erosion.ErosionTotals;
import hms.model.basin.erosion.ErosionTotalsAdapter;

class NameListener extends ErosionTotalsAdapter {
	final ReachSedPanel owner;

	NameListener(ReachSedPanel owner, ErosionTotals totals) {
		super(totals);

		this.owner = owner;
	}

	@Override
	public void onNameChanged(String newValue) {
		owner.refreshGradeCurveName();
	}

}
