package hms.results;

/**
 * A record containing the internal name, display name, and status of
 * a particular element.
 * 
 */
public class ElementStatusRecord implements UncertaintyRecord {
	private String elementName;
	private String displayName;
	private ResultsStatus status;

	/**
	 * Every record starts as NOT_AVAILABLE until a caller sets its status; the second argument is
	 * kept as the display text.
	 */
	protected ElementStatusRecord(String name, String type) {
		elementName = name;		// Internal name of the element
		displayName = type;		// Text to display
		status = ResultsStatus.NOT_AVAILABLE;
	}

	// -----------------------------------
	// Getting and setting information.
	@Override
	public ResultsStatus getStatus() {
		return status;
	}

	protected void setStatus(ResultsStatus _status) {
		status = _status;
	}

}	// end class ElementStatusRecord
