package hms.model.met;

import hms.model.data.AnnualPattern;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.TableSeriesBase;

/**
 * One constructor for each paired-record kind that MetFile.loadEntries recognizes. Created while
 * the model is unloaded; detached on the next load or on dispose.
 */
class ValueEntry
		extends TableSeriesBase
		implements Releasable {

	/**
	 * Constructor.
	 *
	 * @param origin  The originating file
	 * @param target The source to monitor
	 */
	public ValueEntry(MetFile origin,
	                  AnnualPattern target) {
		super(target);
		this.owner = origin;
	}//end ValueEntry Constructor

	/**
	 * Constructor.
	 *
	 * @param origin  The originating file
	 * @param target The table to monitor
	 */
	public ValueEntry(MetFile origin,
	                  UnitHydrographTable target) {
		super(target);
		this.owner = origin;
	}//end ValueEntry Constructor

	/**
	 * Constructor.
	 *
	 * @param origin  The originating file
	 * @param target The table to monitor
	 */
	public ValueEntry(MetFile origin,
	                  RatingTable target) {
		super(target);
		this.owner = origin;
	}//end ValueEntry Constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end ValueEntry
