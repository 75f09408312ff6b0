/*
 * Watches the gage manager for removed or renamed gages for one MetFile. Each event is turned into
 * a StationDataTask run through TaskRunner, which acquires the file's model, counts precipitation
 * records and releases the model in a finally block. MetFile builds this listener in every
 * constructor and detaches it in dispose.
 */
package hms.model.met;

import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.SeriesRecord;
import hms.util.TaskRunner;

import java.util.logging.Level;

class SeriesListener
		extends GageObserver {

	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param manager  The model to monitor
	 */
	public SeriesListener(MetFile origin,
	                      GageManager manager) {
		super(manager);
		this.owner = origin;
	}//end SeriesListener constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	@Override
	public void onGageRemoved(SeriesRecord child) {
		try {
			// With an empty group, compute calls countPrecipRecordsFor using only the gage name
			// and type.
			TaskRunner.submit(new StationDataTask(
					this.owner,
					child.getName(),
					child.getVariableType()
			));
		}
		catch (NullPointerException e) {
			// A null record is logged and not rethrown to the gage manager.
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onGageRemoved

	@Override
	public void onGageRenamed(String oldName,
	                          SeriesRecord gageRecord) {
		try {
			// Passing oldName as the group sends compute to countPrecipRecords, which matches on
			// both names.
			TaskRunner.submit(new StationDataTask(
					this.owner,
					oldName,
					gageRecord.getName(),
					gageRecord.getVariableType()
			));
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onGageRenamed

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end SeriesListener
