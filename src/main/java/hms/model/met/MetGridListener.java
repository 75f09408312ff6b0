/*
 * Watches the grid store for removed or renamed grids on behalf of one MetFile. Each event becomes
 * an ObservationDataTask submitted to TaskRunner, which acquires the file's model, counts option
 * records and then releases it. Each MetFile constructor creates this listener, and
 * MetFile.dispose detaches it.
 */
package hms.model.met;

import hms.model.data.grid.DataReference;
import hms.model.data.grid.GridModelObserver;
import hms.model.data.grid.GridModelStore;
import hms.util.TaskRunner;

import java.util.logging.Level;

class MetGridListener
		extends GridModelObserver {

	/**
	 * Constructor.
	 *
	 * @param origin  The originating file
	 * @param manager The model to monitor
	 */
	public MetGridListener(MetFile origin,
	                     GridModelStore manager) {
		super(manager);
		this.owner = origin;
	}//end MetGridListener constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	@Override
	public void onGridRemoved(DataReference child) {

		try {
			// The three-argument task leaves the group empty, so compute counts by variable name
			// alone through countOptionRecordsFor.
			TaskRunner.submit(new ObservationDataTask(
					this.owner,
					child.getVariableName(),
					child.getDataType()
			));
		}
		catch (NullPointerException e) {
			// A null child is logged as a warning and does not reach the store's notifier.
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onGridRemoved

	@Override
	public void onGridRenamed(String oldName,
	                          DataReference target) {
		try {
			// The old name becomes the group and the new name the variable, so compute takes the
			// countOptionRecords branch when both are non-empty.
			TaskRunner.submit(new ObservationDataTask(
					owner,
					oldName,
					target.getVariableName(),
					target.getDataType()
			));
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onGridRenamed

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end MetGridListener
