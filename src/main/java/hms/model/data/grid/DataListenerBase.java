package hms.model.data.grid;

import hms.model.data.event.DataEvent;
import hms.model.data.grid2.RecordLocation;

import org.locationtech.jts.geom.Coordinate;

/**
 * Follows one grid for a view or a model. The grid tells it when its name, description, units,
 * record or location change; subclasses override the hooks they need, all of which do nothing
 * here. Each kind of change reaches every hook of that kind, so a subclass may override whichever
 * of the names suits it.
 */
public abstract class DataListenerBase {

	private DataReference reference;

	/**
	 * Starts following a grid.
	 *
	 * @param reference the grid, or null to follow none
	 */
	protected DataListenerBase(DataReference reference) {
		this.reference = reference;
		if (reference != null) {
			reference.addListener(this);
		}
	}

	/** @return the grid followed, or null once disposed */
	public DataReference getReference() {
		return reference;
	}

	/**
	 * Stops following the grid.
	 */
	public void dispose() {
		if (reference != null) {
			reference.removeListener(this);
			reference = null;
		}
	}

	/**
	 * Stops following the grid, as {@link #dispose()}.
	 */
	public void detach() {
		dispose();
	}

	/**
	 * Stops following the grid, as {@link #dispose()}.
	 */
	public void release() {
		dispose();
	}

	// ----------------------------------------------------------------------
	// Events, as the grid sends them
	// ----------------------------------------------------------------------

	/** @param name the grid's new name */
	final void fireNameChanged(String name) {
		onNameChanged(name);
		dataAdded(name);
		onDataAdded(name);
		dataLoaded(name);
	}

	/** @param description the grid's new description */
	final void fireDescriptionChanged(String description) {
		onDescriptionChanged(description);
		onPartBChanged(description);
		onLabelChanged(description);
		onTypeChanged(description);
		onDataRemoved(description);
		dataRemoved(description);
		dataReplaced(description);
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	final void firePathChanged(String fileName, String pathname) {
		onPathChanged(fileName, pathname);
		onPairChanged(fileName, pathname);
		onRangeChanged(fileName, pathname);
		onDataRenamed(fileName, pathname);
		dataRenamed(fileName, pathname);
		dataUpdated(fileName, pathname);
	}

	/** @param source the grid's new record */
	final void fireSourceChanged(RecordLocation source) {
		onSourceChanged(source);
		sourceChanged(source);
		dataSourceChanged(source);
		onDataChanged(source);
		handleEvent(new DataEvent(reference));
	}

	// ----------------------------------------------------------------------
	// Hooks
	// ----------------------------------------------------------------------

	/** @param name the grid's new name */
	public void onNameChanged(String name) {
	}

	/** @param name the grid's new name */
	public void dataAdded(String name) {
	}

	/** @param name the grid's new name */
	public void onDataAdded(String name) {
	}

	/** @param name the grid's new name */
	public void dataLoaded(String name) {
	}

	/** @param description the grid's new description */
	public void onDescriptionChanged(String description) {
	}

	/** @param description the grid's new description */
	public void onPartBChanged(String description) {
	}

	/** @param description the grid's new description */
	public void onLabelChanged(String description) {
	}

	/** @param description the grid's new description */
	public void onTypeChanged(String description) {
	}

	/** @param description the grid's new description */
	public void onDataRemoved(String description) {
	}

	/** @param description the grid's new description */
	public void dataRemoved(String description) {
	}

	/** @param description the grid's new description */
	public void dataReplaced(String description) {
	}

	/** @param units the units of the grid's values */
	public void onUnitChanged(String units) {
	}

	/** @param units the units of the grid's values */
	public void onValueChanged(String units) {
	}

	/** @param units the units of the grid's values */
	public void onTextChanged(String units) {
	}

	/** @param units the units of the grid's values */
	public void onDataUpdated(String units) {
	}

	/** @param units the units of the grid's values */
	public void dataModified(String units) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void onPathChanged(String fileName, String pathname) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void onPairChanged(String fileName, String pathname) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void onRangeChanged(String fileName, String pathname) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void onDataRenamed(String fileName, String pathname) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void dataRenamed(String fileName, String pathname) {
	}

	/**
	 * @param fileName the file of the grid's record
	 * @param pathname the record's pathname
	 */
	public void dataUpdated(String fileName, String pathname) {
	}

	/** @param source the grid's new record */
	public void onSourceChanged(RecordLocation source) {
	}

	/** @param source the grid's new record */
	public void sourceChanged(RecordLocation source) {
	}

	/** @param source the grid's new record */
	public void dataSourceChanged(RecordLocation source) {
	}

	/** @param source the grid's new record */
	public void onDataChanged(RecordLocation source) {
	}

	/** @param event the change of the grid */
	public void handleEvent(DataEvent event) {
	}

	/** @param location the grid's new location */
	public void onLocationChanged(Coordinate location) {
	}

	/** @param location the grid's new location */
	public void onCoordinateChanged(Coordinate location) {
	}

	/** @param location the grid's new location */
	public void coordinateChanged(Coordinate location) {
	}

	/** @param location the grid's new location */
	public void locationChanged(Coordinate location) {
	}
}
