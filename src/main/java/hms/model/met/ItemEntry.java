package hms.model.met;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

/**
 * Created by MetFile.loadEntries for each referenced grid while the model is unloaded. Detached on
 * the next load or on dispose.
 */
class ItemEntry
		extends DataListenerBase
		implements Releasable {

	/**
	 * Constructor.
	 *
	 * @param origin The originating file
	 * @param target The grid to monitor
	 */
	public ItemEntry(MetFile origin,
	                 DataReference target) {
		super(target);
		this.owner = origin;
	}//end ItemEntry constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end ItemEntry
