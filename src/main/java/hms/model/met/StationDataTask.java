package hms.model.met;

import hms.model.data.gage.GageType;

import java.util.concurrent.Callable;

/**
 * Submitted by SeriesListener after a gage is removed or renamed. Asks the owner's model to count
 * precipitation records for that gage.
 */
class StationDataTask
		implements Callable {
	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param subject  The time series to monitor
	 */
	public StationDataTask(MetFile origin,
	                       String subject,
	                       GageType type) {
		this.owner = origin;
		this.group = "";
		this.variable = subject;
		this.type = type;
	}//end StationDataTask constructor

	/**
	 * Constructor.
	 *
	 * @param origin   The owning file
	 * @param context  The item of interest
	 * @param subject  The item name of interest
	 */
	public StationDataTask(MetFile origin,
	                       String context,
	                       String subject,
	                       GageType type) {
		this.owner = origin;
		this.group = context;
		this.variable = subject;
		this.type = type;
	}//end StationDataTask constructor

	//------------------------------------------------------------ Callable

	public Integer compute()
			throws Exception {
		// -1 for a null name and -2 for a missing or unknown type; neither loads the model.
		if (group == null || variable == null) return -1;
		if (type == null || type.equals(GageType.UNKNOWN)) return -2;

		int n;
		// The release sits in finally, so a failed count still returns its use. If it is the last
		// use, the model is saved and unloaded.
		MeteorologicModel copy = owner.acquireModel();
		try {
			// With both names set (the rename case, old name in group) the three-argument count is
			// used; otherwise only variable.
			if ((group.length() > 0) &&
					(variable.length() > 0)) {
				n = copy.countPrecipRecords(
						group,
						variable,
						type
				);
			}
			else {
				n = copy.countPrecipRecordsFor(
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

	private final GageType type;

	final MetFile owner;

}//end StationDataTask
