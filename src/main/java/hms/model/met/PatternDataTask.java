package hms.model.met;

import hms.model.data.grid.DataType;

import java.util.concurrent.Callable;

/**
 * Submitted by ValueListener after a paired-data record is removed or renamed. Asks the owner's
 * model to count data records for it.
 */
class PatternDataTask
		implements Callable {

	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param subject  The time series to monitor
	 */
	public PatternDataTask(MetFile origin,
	                       String subject,
	                       DataType type) {
		this.owner = origin;
		this.group = "";
		this.variable = subject;
		this.type = type;
	}//end PatternDataTask constructor

	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param context  The item of interest
	 * @param subject  The item name of interest
	 */
	public PatternDataTask(MetFile origin,
	                       String context,
	                       String subject,
	                       DataType type) {
		this.owner = origin;
		this.group = context;
		this.variable = subject;
		this.type = type;
	}//end PatternDataTask constructor

	//------------------------------------------------------------ Callable

	public Integer compute()
			throws Exception {
		// -1 for a null name and -2 for a missing or unknown type; neither loads the model.
		if (group == null || variable == null) return -1;
		if (type == null || type.equals(DataType.UNKNOWN)) return -2;
		// Groundmelt patterns always count 0 without loading the model.
		if (type.equals(DataType.GROUNDMELT_PATTERN)) return 0;

		int n;
		// The release sits in finally, so a failed count still returns its use; a last use saves
		// and unloads.
		MeteorologicModel copy = owner.acquireModel();
		try {
			if ((group.length() > 0) &&
					(variable.length() > 0)) {
				n = copy.countDataRecords(
						group,
						variable,
						type
				);
			}
			else {
				n = copy.countDataRecordsFor(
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

}//end PatternDataTask
