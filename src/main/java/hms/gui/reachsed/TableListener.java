/*
 * Watches the paired data store and, whenever a grade table row is added, removed or renamed, has
 * the reach panel re-select the name of its erosion totals in the grade curve selector.
 */
package hms.gui.reachsed;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;

class TableListener extends DataAdapter {
	final ReachSedPanel owner;

	TableListener(ReachSedPanel owner, PairedDataStore dataSource) {
		super(dataSource);

		this.owner = owner;
	}

	@Override
	public void onGradeRowAdded(DataRecord record) {
		owner.refreshGradeCurveName();
	}

	@Override
	public void onGradeRowRemoved(DataRecord record) {
		owner.refreshGradeCurveName();

	}

	@Override
	public void onGradeRowRenamed(String name, DataRecord record) {
		owner.refreshGradeCurveName();
	}
}
