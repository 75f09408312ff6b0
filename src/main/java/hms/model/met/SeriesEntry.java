package hms.model.met;

import hms.model.data.gage.SeriesObserver;
import hms.model.data.gage.SeriesRecord;

/**
 * Created by MetFile.loadEntries for each referenced gage series while the model is unloaded.
 * Detached on the next load or on dispose.
 */
class SeriesEntry
		extends SeriesObserver
		implements Releasable {

	/**
	 * Constructor.
	 *
	 * @param origin The owning file
	 * @param target The record to monitor
	 */
	public SeriesEntry(MetFile origin,
	                   SeriesRecord target) {
		super(target);
		this.owner = origin;
	}//end SeriesEntry constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end SeriesEntry
