package hms.model.data;

/**
 * Follows one paired data record for a view or a model. The record tells it when its ordinates,
 * name, description or units change; subclasses override the hooks they need, all of which do
 * nothing here. Each kind of change reaches every hook of that kind, so a subclass may override
 * whichever of the names suits it.
 */
public abstract class TableSeriesBase {

	private DataRecord source;

	/**
	 * Starts following a record.
	 *
	 * @param source the record, or null to follow none
	 */
	protected TableSeriesBase(DataRecord source) {
		this.source = source;
		if (source != null) {
			source.addListener(this);
		}
	}

	/**
	 * Starts following the pattern that a time-series view shows.
	 *
	 * @param source the view
	 */
	protected TableSeriesBase(TimeSeriesSource source) {
		this(source == null ? null : source.getPattern());
	}

	/** @return the record followed, or null once disposed */
	public DataRecord getSource() {
		return source;
	}

	/**
	 * Stops following the record.
	 */
	public void dispose() {
		if (source != null) {
			source.removeListener(this);
			source = null;
		}
	}

	/**
	 * Stops following the record, as {@link #dispose()}.
	 */
	public void detach() {
		dispose();
	}

	// ----------------------------------------------------------------------
	// Events, as the record sends them
	// ----------------------------------------------------------------------

	/** The ordinates changed. */
	final void fireDataChanged() {
		dataChanged();
		onUpdate();
		onDataChanged();
		onModified();
	}

	/** @param oldName the name the record had */
	final void fireNameChanged(String oldName) {
		nameChanged(oldName);
		onChange(oldName);
		onLocationChanged(oldName);
		onAdded(oldName);
	}

	/** @param label the new description */
	final void fireLabelChanged(String label) {
		labelChanged(label);
		onChange2(label);
		onRemoved(label);
	}

	/** @param units the new units */
	final void fireUnitsChanged(String units) {
		onUnitsChanged(units);
		labelsChanged(units, units);
		onChange(units, units);
		onTypeChanged(units, units);
		onRenamed(units, units);
	}

	/** @param row the row that changed */
	final void fireRowChanged(int row) {
		rowChanged(row);
		onChange(row);
		onPrecisionChanged(row);
		onChanged(row);
	}

	/** @param rows the new number of rows */
	final void fireRowCountChanged(int rows) {
		rowCountChanged(rows);
	}

	/** @param enabled true when the record can be edited */
	final void fireEnabledChanged(boolean enabled) {
		enabledChanged(enabled);
	}

	// ----------------------------------------------------------------------
	// Hooks
	// ----------------------------------------------------------------------

	/** The ordinates changed. */
	public void dataChanged() {
	}

	/** The ordinates changed. */
	public void onUpdate() {
	}

	/** The ordinates changed. */
	public void onDataChanged() {
	}

	/** The ordinates changed. */
	public void onModified() {
	}

	/** @param oldName the name the record had */
	public void nameChanged(String oldName) {
	}

	/** @param oldName the name the record had */
	public void onChange(String oldName) {
	}

	/** @param oldName the name the record had */
	public void onLocationChanged(String oldName) {
	}

	/** @param oldName the name the record had */
	public void onAdded(String oldName) {
	}

	/** @param label the new description */
	public void labelChanged(String label) {
	}

	/** @param label the new description */
	public void onChange2(String label) {
	}

	/** @param label the new description */
	public void onRemoved(String label) {
	}

	/** @param units the new units */
	public void onUnitsChanged(String units) {
	}

	/**
	 * @param xLabel label of the x column
	 * @param yLabel label of the y columns
	 */
	public void labelsChanged(String xLabel, String yLabel) {
	}

	/**
	 * @param xLabel label of the x column
	 * @param yLabel label of the y columns
	 */
	public void onChange(String xLabel, String yLabel) {
	}

	/**
	 * @param xLabel label of the x column
	 * @param yLabel label of the y columns
	 */
	public void onTypeChanged(String xLabel, String yLabel) {
	}

	/**
	 * @param xLabel label of the x column
	 * @param yLabel label of the y columns
	 */
	public void onRenamed(String xLabel, String yLabel) {
	}

	/** @param row the row that changed */
	public void rowChanged(int row) {
	}

	/** @param row the row that changed */
	public void onChange(int row) {
	}

	/** @param row the row that changed */
	public void onPrecisionChanged(int row) {
	}

	/** @param row the row that changed */
	public void onChanged(int row) {
	}

	/** @param rows the new number of rows */
	public void rowCountChanged(int rows) {
	}

	/** @param enabled true when the record can be edited */
	public void enabledChanged(boolean enabled) {
	}
}
