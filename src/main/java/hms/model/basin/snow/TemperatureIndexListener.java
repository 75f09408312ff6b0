package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Class defining the methods required to support listeners
 * interested in monitoring changes to ListenableSnowParameters classes.  Used
 * by the SnowState TI Model.
 */
public class TemperatureIndexListener {

	private ListenableSnowParameters owner;
	/**
	 * Constructor.
	 * @param basin The ListenableSnowParameters to listen to.
	 */
	public TemperatureIndexListener(ListenableSnowParameters basin) {
		// basin must be non-null. Because registration happens inside this constructor, the basin
		// holds this listener before any subclass constructor body runs, while subclass fields
		// still have default values.
		owner = basin;
		owner.addListener(this);
	}

	/**
	 * Method to remove the Listener from the ListenableSnowParameters.
	 */
	public void dispose() {
		// A second dispose finds owner null, and the resulting NullPointerException is swallowed,
		// so dispose may be called repeatedly. If removeListener itself throws it, owner stays
		// set.
		try {
			owner.removeListener(this);
			owner = null;
		} catch (NullPointerException ex) {
			// nothing to do
		}
	}

	/**
	 * Notification that a parameter state has changed.
	 * @param state The state value.
	 * @see ParameterValue
	 */
	public void onStateChanged(ParameterValue state) {}

	/**
	 * Notification that a parameter tag has changed.
	 * @param value The parameter value.
	 * @see ParameterValue
	 */
	public void onParameterTagChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter title has changed.
	 * @param value The parameter value.
	 * @see ParameterValue
	 */
	public void onParameterTitleChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter key has changed.
	 * @param value The parameter value.
	 * @see ParameterValue
	 */
	public void onKeyChanged(ParameterValue value) {}

	/**
	 * Notification that the snowstate data index has
	 * changed.
	 * @param index The index of the parameter that changed
	 * (if any).
	 */
	public void onIndexChanged(int index) {}

	/**
	 * Notification that a parameter state for the
	 * Average Temperature Index (ATI) has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onAtiChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter state for the
	 * Average Temperature Index (ATI) melt rate has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onAtiMeltChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter state for the
	 * Average Temperature Index (ATI) cold content has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onAtiColdChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter state for the
	 * snow has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onSnowChanged(ParameterValue value) {}

	/**
	 * Notification that the RecordSet RatingTables have
	 * changed.
	 * @param records The RecordSet.
	 * @see WetMeltMethod
	 */
	public void onRecordSetChanged(WetMeltMethod records) {}

	/**
	 * Notification that a parameter state for cold content
	 * has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onColdChanged(ParameterValue value) {}

	/**
	 * Notification that the state name has changed.
	 * @param name The name of the state.
	 */
	public void onNameChanged(String name) {}

	/**
	 * Notification that a parameter state for SWE
	 * has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onValueChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter state for wet
	 * has changed.
	 * @param value The state value.
	 * @see ParameterValue
	 */
	public void onWetChanged(ParameterValue value) {}

	/**
	 * Notification that a parameter label has changed.
	 * @param label The label of the parameter.
	 */
	public void onLabelChanged(String label) {}

	/**
	 * Notification that the SWE text has changed.
	 * @param swe The new text.
	 */
	public void onSweChanged(String swe) {}

	/**
	 * Notification that a the basin model type has changed.
	 * @param type The type string.
	 */
	public void onTypeChanged(String type) {}

	/**
	 * Notification that a the basin code has changed.
	 * @param basinCode The basin code string.
	 */
	public void onCodeChanged(String basinCode) {}

	/**
	 * Notification that a the basin name has changed.
	 * @param basinName The basin name string.
	 */
	public void onTitleChanged(String basinName) {}

	/**
	 * Notification that a the basin comment has changed.
	 * @param basinComment The basin comment string.
	 */
	public void onTagChanged(String basinComment) {}

	/**
	 * Notification that a the basin snapshot has changed.
	 * @param snapshot The snapshot of the basin.
	 * @see DryMeltMethod
	 */
	public void onSnapshotChanged(DryMeltMethod snapshot) {}

	/**
	 * Notification that a the basin path has changed.
	 * @param basinPath The basin path string.
	 */
	public void onPathChanged(String basinPath) {}

	/**
	 * Notification that an active flag for a parameter
	 * has changed.
	 * @param flag The active flag parameter.
	 * @see ParameterValue
	 */
	public void onFlagChanged(ParameterValue flag) {}
}
