package hms.model.met;

import hms.model.data.grid.DataType;

import java.util.concurrent.Callable;

/**
 * Submitted by MetGridListener after a grid is removed or renamed. Asks the owner's model to count
 * option records for that grid.
 */
class ObservationDataTask
		implements Callable {
	/**
	 * Constructor.
	 *
	 * @param owner  The owning file
	 * @param gridName  The time series to monitor
	 */
	public ObservationDataTask(MetFile owner,
	                           String gridName,
	                           DataType type) {
		this.owner = owner;
		this.group = "";
		this.variable = gridName;
		this.type = type;
	}//end ObservationDataTask constructor

	/**
	 * Constructor.
	 *
	 * @param owner  The owning file
	 * @param element The element type
	 * @param gridName  The item name of interest
	 */
	public ObservationDataTask(MetFile owner,
	                           String element,
							   String gridName,
	                           DataType type) {
		this.owner = owner;
		this.group = element;
		this.variable = gridName;
		this.type = type;
	}//end ObservationDataTask constructor

	//------------------------------------------------------------ Callable

	public Integer compute()
			throws Exception {
		// -1 for a null name and -2 for a missing or unknown type; neither loads the model.
		if (group == null || variable == null) return -1;
		if (type == null || type.equals(DataType.UNKNOWN)) return -2;
		int n;
		// The release sits in finally, so a failed count still returns its use. If it is the last
		// use, the model is saved and unloaded.
		MeteorologicModel copy = owner.acquireModel();
		try {
			// With both names set (the rename case, old name in group) the three-argument count is
			// used.
			if ((group.length() > 0) &&
					(variable.length() > 0)) {
				n = copy.countOptionRecords(
						group,
						variable,
						type
				);
			}
			else {
				n = copy.countOptionRecordsFor(
						variable,
						type
				);
			}
		}
		finally {
			owner.release();
		}
		return n;
	}//end compute

	@Override
	public Object call() throws Exception {

		return compute();
	}//end call

	//------------------------------------------------------------ Data Members

	private final String group;

	private final String variable;

	private final DataType type;

	final MetFile owner;

}//end ObservationDataTask
