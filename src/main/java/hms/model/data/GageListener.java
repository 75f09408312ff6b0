package hms.model.data;

import hms.ParameterValue;
import hms.model.ElementListener;
import hms.model.data.gage.SeriesRecord;

/**
 * Follows one precipitation gage of a meteorologic model: it is told when the gage's index or
 * total changes and when its record is set, removed or cleared. The notifications pass on to
 * hooks that subclasses override; they all do nothing here.
 */
public abstract class GageListener extends ElementListener {

	/** The gage followed. */
	protected PrecipGage source;

	/**
	 * Starts following a gage.
	 *
	 * @param source the gage
	 */
	protected GageListener(PrecipGage source) {
		super(source);
		this.source = source;
	}

	/** @return the gage listened to */
	public PrecipGage getSeries() {
		return source;
	}

	/**
	 * Stops following the gage.
	 */
	public void dispose() {
		detach();
	}

	// ----------------------------------------------------------------------
	// Notifications, as the gage sends them
	// ----------------------------------------------------------------------

	/** @param index the gage's new index */
	public void gageIndexChanged(ParameterValue index) {
		onSeriesChanged(index);
	}

	/** @param total the gage's new total precipitation */
	public void totalPrecipChanged(ParameterValue total) {
		onSeriesUpdated(total);
	}

	/** @param record the record the gage now reads */
	public void datasetAdded(SeriesRecord record) {
		onGageAssigned(record);
	}

	/** @param record the record the gage no longer reads */
	public void datasetRemoved(SeriesRecord record) {
		onGageAssigned(record);
	}

	/** The gage's values were dropped, to be read afresh. */
	public void dataCleared() {
		onSeriesDeleted();
	}

	// ----------------------------------------------------------------------
	// Hooks
	// ----------------------------------------------------------------------

	/** @param index the gage's new index */
	public void onSeriesChanged(ParameterValue index) {
	}

	/** @param total the gage's new total precipitation */
	public void onSeriesUpdated(ParameterValue total) {
	}

	/** @param record the record the gage now reads, or no longer reads */
	public void onGageAssigned(SeriesRecord record) {
	}

	/** The gage's values were dropped. */
	public void onSeriesDeleted() {
	}
}
