package hms.model.data;

/**
 * Follows the paired data records of a project for a view or a model: it is told when a record is
 * added, removed, renamed or changed. Subclasses override the hooks they need, all of which do
 * nothing here; each kind of event reaches every hook of that kind, so a subclass may override
 * whichever of the names suits it.
 */
public abstract class DataAdapter {

	private PairedDataStore manager;

	/**
	 * Starts following the records of a manager.
	 *
	 * @param manager the paired data manager, or null to follow none
	 */
	protected DataAdapter(PairedDataStore manager) {
		this.manager = manager;
		if (manager != null) {
			manager.addAdapter(this);
		}
	}

	/**
	 * Stops following the records.
	 */
	public void detach() {
		if (manager != null) {
			manager.removeAdapter(this);
			manager = null;
		}
	}

	/**
	 * Stops following the records, as {@link #detach()}.
	 */
	public void dispose() {
		detach();
	}

	/**
	 * Stops following the records, as {@link #detach()}.
	 */
	public void release() {
		detach();
	}

	// ----------------------------------------------------------------------
	// Events, as the manager sends them
	// ----------------------------------------------------------------------

	/** @param record the record added */
	final void fireAdded(DataRecord record) {
		recordAdded(record);
		dataAdded(record);
		onRecordAdded(record);
		onTableAdded(record);
		onGradeRowAdded(record);
	}

	/** @param record the record removed */
	final void fireRemoved(DataRecord record) {
		recordRemoved(record);
		dataRemoved(record);
		onRecordRemoved(record);
		onTableRemoved(record);
		onGradeRowRemoved(record);
		onTableChanged(record);
		recordChanged(record);
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	final void fireRenamed(String oldName, DataRecord record) {
		recordRenamed(oldName, record);
		dataRenamed(oldName, record);
		onRecordRenamed(oldName, record);
		onGradeRowRenamed(oldName, record);
		onTableChanged(oldName, record);
		onTableEvent(oldName, record);
	}

	/**
	 * @param name the record's name
	 * @param record the record whose ordinates changed
	 */
	final void fireChanged(String name, DataRecord record) {
		recordChanged(name, record);
		onRecordChanged(name, record);
	}

	// ----------------------------------------------------------------------
	// Hooks
	// ----------------------------------------------------------------------

	/** @param record the record added */
	public void recordAdded(DataRecord record) {
	}

	/** @param record the record added */
	public void dataAdded(DataRecord record) {
	}

	/** @param record the record added */
	public void onRecordAdded(DataRecord record) {
	}

	/** @param record the record added */
	public void onTableAdded(DataRecord record) {
	}

	/** @param record the record added */
	public void onGradeRowAdded(DataRecord record) {
	}

	/** @param record the record removed */
	public void recordRemoved(DataRecord record) {
	}

	/** @param record the record removed */
	public void dataRemoved(DataRecord record) {
	}

	/** @param record the record removed */
	public void onRecordRemoved(DataRecord record) {
	}

	/** @param record the record removed */
	public void onTableRemoved(DataRecord record) {
	}

	/** @param record the record removed */
	public void onGradeRowRemoved(DataRecord record) {
	}

	/** @param record the record removed */
	public void onTableChanged(DataRecord record) {
	}

	/** @param record the record removed */
	public void recordChanged(DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void recordRenamed(String oldName, DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void dataRenamed(String oldName, DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void onRecordRenamed(String oldName, DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void onGradeRowRenamed(String oldName, DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void onTableChanged(String oldName, DataRecord record) {
	}

	/**
	 * @param oldName the name the record had
	 * @param record the record renamed
	 */
	public void onTableEvent(String oldName, DataRecord record) {
	}

	/**
	 * @param name the record's name
	 * @param record the record whose ordinates changed
	 */
	public void recordChanged(String name, DataRecord record) {
	}

	/**
	 * @param name the record's name
	 * @param record the record whose ordinates changed
	 */
	public void onRecordChanged(String name, DataRecord record) {
	}
}
