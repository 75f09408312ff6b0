package hms.model.met;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.util.TaskRunner;

import java.util.logging.Level;

/**
 * Watches the shared paired-data source for the whole life of the file and queues a count task on
 * record removal or rename.
 */
class ValueListener
		extends DataAdapter {

	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param manager  The model to monitor
	 */
	public ValueListener(MetFile origin,
	                     PairedDataStore manager) {
		super(manager);
		this.owner = origin;
	}//end ValueListener constructor


	@Override
	public void detach() {
		super.detach();
	}//end detach

	@Override
	public void onRecordRemoved(DataRecord record) {
		try {
			// The count runs on TaskRunner because it may load the model from disk.
			TaskRunner.submit(new PatternDataTask(
					this.owner,
					record.getName(),
					record.getTable()
			));
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onRecordRemoved

	@Override
	public void onRecordRenamed(String oldName,
	                            DataRecord record) {

		try {
			// The old name goes in the group slot, selecting the rename form of the count.
			TaskRunner.submit(new PatternDataTask(
					this.owner,
					oldName,
					record.getName(),
					record.getTable()
			));
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onRecordRenamed

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end ValueListener
