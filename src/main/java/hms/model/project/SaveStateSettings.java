/*
 * Holds a run's save-state and start-state settings along with a ratio and its mode, and tells
 * SaveStateListener objects about each change. Each setter returns early when the value is
 * unchanged; otherwise it stores the value and fires onBeforeChange followed by the specific
 * callback. Setting a date or time while the type is UNSPECIFIED also promotes the type to
 * AT_SPECIFIED_TIME. Accessors lock the instance, the listener list has its own lock, and
 * notifications loop over a copy of the list. loadProperties fills the settings from parsed
 * key/value lines, and writeSummary prints them.
 */
package hms.model.project;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class SaveStateSettings {
	private ComputeMode ratioType = ComputeMode.DEFAULT;

	/**
	 * Final and changed in place by setRatio, while getRatio hands out copies, so outside code
	 * cannot change it without listeners hearing of it.
	 */
	private final ParameterValue ratio;
	private boolean useFlowRatioForSubbasins = false;
	private boolean useFlowRatioForSources = false;
	private String saveStateName = "";
	private String saveStateDescription = "";
	private LocalDateTime saveStateDateTime = null;
	
	@Deprecated
	private boolean legacyFlag = false;
	
	private SaveStateType saveStateType = SaveStateType.UNSPECIFIED;
	private String startStateName = "";
	
	private final List<SaveStateListener> listeners = new ArrayList<>();

	public SaveStateSettings(){
		ratio = new ParameterValue(0.01, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
	}

	/**
	 * Copies values but not listeners, so the new instance starts with none. Reading through the
	 * getters locks the source object.
	 */
	public SaveStateSettings(SaveStateSettings other) {
		ratioType = other.getRatioType();
		ratio = new ParameterValue(other.getRatio());
		useFlowRatioForSubbasins = other.isUseFlowRatioForSubbasins();
		useFlowRatioForSources = other.isUseFlowRatioForSources();
		saveStateName = other.getSaveStateName();
		saveStateDescription = other.getSaveStateDescription();
		saveStateDateTime = other.getSaveStateDateTime();
		legacyFlag = other.isSaveStateAtEndOfRun();
		saveStateType = other.getSaveStateType();
		startStateName = other.getStartStateName();
	}

	public void addListener(SaveStateListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(SaveStateListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public synchronized ComputeMode getRatioType() {
		return ratioType;
	}

	public synchronized ParameterValue getRatio() {
		return new ParameterValue(ratio);
	}

	public synchronized boolean isUseFlowRatioForSubbasins() {
		return useFlowRatioForSubbasins;
	}

	public synchronized boolean isUseFlowRatioForSources() {
		return useFlowRatioForSources;
	}

	public synchronized String getSaveStateName() {
		return saveStateName;
	}

	public synchronized String getSaveStateDescription() {
		return saveStateDescription;
	}

	public synchronized LocalDateTime getSaveStateDateTime() {
		return saveStateDateTime;
	}

	public synchronized boolean isSaveStateAtEndOfRun() {
		return getSaveStateType().equals(SaveStateType.AT_END_TIME);
	}

	public synchronized SaveStateType getSaveStateType() {
		return saveStateType;
	}

	/**
	 * True when the state is saved at the end of the run; see isSaveStateAtEndOfRun.
	 */
	public synchronized boolean isSaveAtEnd() {
		return isSaveStateAtEndOfRun();
	}

	public synchronized String getStartStateName() {
		return startStateName;
	}

	/**
	 * Equality is checked only when the current mode is non-null, so a change to or from null is
	 * always stored and notified.
	 */
	public synchronized void setRatioType(ComputeMode type) {
		if (ratioType != null && ratioType.equals(type)) {
			return;
		}
		ratioType = type;
		notifyRatioTypeChanged(ratioType);
	}

	/**
	 * Parses the string with ComputeMode.fromString and then stores the parsed mode.
	 */
	public synchronized void setRatioType(String s){
		if (ratioType != null && ratioType.equals(ComputeMode.fromString(s))) {
			return;
		}
		ratioType = ComputeMode.fromString(s);
		notifyRatioTypeChanged(ratioType);
	}

	/**
	 * Returns 0 without notifying when the current text matches s under the DataPaths name
	 * comparator. Otherwise it returns the result of ratio.setValue, run with the DataStore check
	 * mode, and listeners are notified whatever that result is.
	 */
	public synchronized int setRatio(String s) {
		if (ratio != null && s != null && DataPaths.getNameComparator().equals(ratio.toString(), s)) {
			// already the same
			return 0;
		}
		final int p = DataStore.getInstance().getValueCheckMode();
		final int result = ratio.setValue(s, p);
		notifyRatioChanged(ratio);
		return result;
	}

	/**
	 * Returns 0 when the stored value already equals hd; otherwise it returns setValue's result
	 * and notifies.
	 */
	public synchronized int setRatio(HecDouble hd) {
		if (ratio != null && ratio.getValue().equals(hd)) {
			// already set
			return 0;
		}
		final int result = ratio.setValue(hd);
		notifyRatioChanged(ratio);
		return result;
	}

	/**
	 * Listeners always receive both flags together, so one callback serves both setters.
	 */
	public synchronized void setUseFlowRatioForSubbasins(boolean useFlowRatio) {
		if (useFlowRatioForSubbasins == useFlowRatio) {
			return;
		}
		useFlowRatioForSubbasins = useFlowRatio;
		notifyFlowRatioChanged(useFlowRatioForSubbasins, useFlowRatioForSources);
	}

	public synchronized void setUseFlowRatioForSources(boolean useFlowRatio) {
		if (useFlowRatioForSources == useFlowRatio) {
			return;
		}
		useFlowRatioForSources = useFlowRatio;
		notifyFlowRatioChanged(useFlowRatioForSubbasins, useFlowRatioForSources);
	}

	/**
	 * The comparison runs only when both names are non-null, so setting null always stores and
	 * notifies.
	 */
	public synchronized void setSaveStateName(String name) {
		if (saveStateName != null && name != null && DataPaths.getNameComparator().equals(saveStateName,name)) {
			return;
		}
		saveStateName = name;
		notifySaveStateNameChanged(saveStateName);
	}

	public synchronized void setSaveStateDescription(String description) {
		if (saveStateDescription != null && description != null && DataPaths.getNameComparator().equals(saveStateDescription,description)) {
			return;
		}
		saveStateDescription = description;
		notifySaveStateDescriptionChanged(saveStateDescription);
	}

	/**
	 * When the type is UNSPECIFIED, listeners get two onBeforeChange rounds: one for the date-time
	 * and one for the type change to AT_SPECIFIED_TIME.
	 */
	public synchronized void setSaveStateDateTime(LocalDateTime dateTime) {
		if (saveStateDateTime != null && dateTime != null && saveStateDateTime.isEqual(dateTime)) {
			return;
		}
		saveStateDateTime = dateTime;
		
		notifySaveStateDateTimeChanged(saveStateDateTime);

		if (getSaveStateType().equals(SaveStateType.UNSPECIFIED)) {
			setSaveStateType(SaveStateType.AT_SPECIFIED_TIME);
		}
	}

	/**
	 * Keeps the existing time of day and starts at midnight when there is no date-time yet. Text
	 * that does not parse yields null, which clears the date-time.
	 */
	public synchronized void setSaveStateDate(String s) {
		LocalDate date = DateTimes.parseDateFlexible(s);
		if (saveStateDateTime != null && date != null && saveStateDateTime.toLocalDate().isEqual(date)) {
			return;
		}
		if (date != null) {
			if (saveStateDateTime == null) {
				saveStateDateTime = date.atStartOfDay();
			} else {
				saveStateDateTime = LocalDateTime.of(date, saveStateDateTime.toLocalTime());
			}
		} else {
			saveStateDateTime = null;
		}
		
		notifySaveStateDateTimeChanged(saveStateDateTime);

		if (getSaveStateType().equals(SaveStateType.UNSPECIFIED)) {
			setSaveStateType(SaveStateType.AT_SPECIFIED_TIME);
		}
	}

	/**
	 * Without an existing date, the time is placed on LocalDate.EPOCH. Text that does not parse
	 * clears the date-time, and since a null date-time skips the early return, a repeated clear
	 * notifies again.
	 */
	public synchronized void setSaveStateTime(String s) {
		LocalTime time = DateTimes.parseTimeFlexible(s);
        if (saveStateDateTime != null && saveStateDateTime.toLocalTime().equals(time)) {
            return;
        }
        if (time == null) {
			saveStateDateTime = null;
        } else if (saveStateDateTime == null) {
			saveStateDateTime = LocalDateTime.of(LocalDate.EPOCH, time);
        } else {
			saveStateDateTime = LocalDateTime.of(saveStateDateTime.toLocalDate(), time);
        }
		
		notifySaveStateDateTimeChanged(saveStateDateTime);

        if (getSaveStateType().equals(SaveStateType.UNSPECIFIED)) {
            setSaveStateType(SaveStateType.AT_SPECIFIED_TIME);
        }
    }

	/**
	 * Enum constants are compared by identity.
	 */
	public synchronized void setSaveStateType(SaveStateType type) {
		if (saveStateType == type) {
			return;
		}
		saveStateType = type;
		
		notifySaveStateTypeChanged(saveStateType);
	}

	public synchronized void setStartStateName(String name) {
		if (startStateName != null && name != null && DataPaths.getNameComparator().equals(startStateName,name)) {
			return;
		}
		startStateName = name;
		
		notifyStartStateNameChanged(startStateName);
	}

	/**
	 * Checks if save state options can be used
	 * @return whether or not a final save state will be saved
	 */
	public boolean hasSaveState(){
		if(getSaveStateName().length() == 0)
			return false;
		else {
			return switch (getSaveStateType()) {
				case AT_END_TIME, AT_FORECAST_TIME -> true;
				case AT_SPECIFIED_TIME -> getSaveStateDateTime() != null;
				case NONE, UNSPECIFIED -> false;
				default ->
					throw new IllegalArgumentException("Unknown save state type: " + getSaveStateType());
			};
		}
	}

	/**
	 * Checks if a start state is specified
	 * @return whether or not a start state will be used
	 */
	public boolean hasStartState(){
		// A null or empty start-state name means no start state.
		boolean results = true;
		String name = this.getStartStateName();
		if(name == null || name.length() < 1)
			results = false;
		return results;
	}

	/**
	 * Keys match without regard to case. Lines already marked done are skipped, and each
	 * recognised line is marked done, start-state description, date and time included, even though
	 * their values are dropped. Yes/No values count as true only for "Yes" in any case. A
	 * SaveStateAtEndOfRun of No gives UNSPECIFIED.
	 */
	public void loadProperties(List<ParameterLine> lines, String lineKey){
		DateFields dates = DateFields.create();

		for(ParameterLine pl : lines){
			if(pl.done){
				continue;
			}

			if(pl.key.compareToIgnoreCase("RatioType") == 0){
				setRatioType(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("Ratio") == 0){
				final ParameterValue pv = new ParameterValue();
				pv.setValue(pl.value, 2);
				setRatio(pv.getValue());
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("UseFlowRatioForSources") == 0){
				if(pl.value.compareToIgnoreCase("Yes") == 0)
					setUseFlowRatioForSources(true);
				else
					setUseFlowRatioForSources(false);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("UseFlowRatioForSubbasins") == 0){
				if(pl.value.compareToIgnoreCase("Yes") == 0)
					setUseFlowRatioForSubbasins(true);
				else
					setUseFlowRatioForSubbasins(false);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateName") == 0){
				setSaveStateName(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateDescription") == 0){
				setSaveStateDescription(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateType") == 0){
				setSaveStateType(SaveStateType.fromString(pl.value));
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateAtEndOfRun") == 0){
				if(pl.value.compareToIgnoreCase("Yes") == 0)
					setSaveStateType(SaveStateType.AT_END_TIME);
				else
					setSaveStateType(SaveStateType.UNSPECIFIED);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateDate") == 0){
				// Date and time lines are gathered in DateFields and applied after the loop, so
				// they may come in either order.
				setSaveStateType(SaveStateType.AT_SPECIFIED_TIME);
				dates.setDate(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("SaveStateTime") == 0){
				setSaveStateType(SaveStateType.AT_SPECIFIED_TIME);
				dates.setTime(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("StartStateName") == 0){
				setStartStateName(pl.value);
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("StartStateDescription") == 0){
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("StartStateDate") == 0){
				pl.done = true;
			}

			else if(pl.key.compareToIgnoreCase("StartStateTime") == 0){
				pl.done = true;
			}
		}

		// Applied only if the type is still AT_SPECIFIED_TIME, so a later SaveStateType line can
		// cancel the collected date.
		if(getSaveStateType().equals(SaveStateType.AT_SPECIFIED_TIME) && dates.hasDateTime()){
			setSaveStateDateTime(dates.toLocalDateTime());
		}
	}
	
	/**
	 * The ratio section appears only when the ratio has a value, and the flow-ratio flags only for
	 * FLOW_RATIO. Name and description appear for any type other than UNSPECIFIED and NONE, and
	 * date and time only for AT_SPECIFIED_TIME.
	 */
	public synchronized void writeSummary(PrintWriter writer) {
		ParameterValue localRatio = getRatio();
		
		if (localRatio.hasValue()) {
			ComputeMode type = getRatioType();
			writer.println("     Ratio Type: " + type.toString());

			writer.println("     Ratio: " + localRatio.format(2));

			if(type.equals(ComputeMode.FLOW_RATIO)) {
				writer.println("     Use Flow Ratio for Subbasins: " + (isUseFlowRatioForSubbasins() ? "Yes" : "No"));
				writer.println("     Use Flow Ratio for Sources: " + (isUseFlowRatioForSources() ? "Yes" : "No"));
			}
		}

		if (!saveStateType.equals(SaveStateType.UNSPECIFIED)) {
			writer.println("     Save State Type: " + this.saveStateType);
		}
		if (!saveStateType.equals(SaveStateType.UNSPECIFIED) && !saveStateType.equals(SaveStateType.NONE)) {
			if (saveStateName.length() > 0) {
				writer.println("     Save State Name: " + this.saveStateName);
			}
			if (saveStateDescription.length() > 0) {
				writer.println("     Save State Description: " + this.saveStateDescription);
			}
		}
		if (saveStateType.equals(SaveStateType.AT_SPECIFIED_TIME)) {
			if (this.saveStateDateTime != null) {
				writer.println("     Save State Date: " + DateTimes.formatDateTimeLocal(saveStateDateTime));
				writer.println("     Save State Time: " + DateTimes.formatHourMinute(saveStateDateTime));
			}
		}
		if (startStateName.length() > 0) {
			writer.println("     Start State Name: " + this.startStateName);
		}
	}

	private List<SaveStateListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

	/**
	 * Sends onBeforeChange from its own snapshot before each specific callback, so a listener
	 * added in between gets only the second callback.
	 */
	private void notifyReset() {
		for (SaveStateListener listener : copyListeners()) {
			listener.onBeforeChange();
		}
	}

	private void notifyRatioTypeChanged(ComputeMode type) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onRatioTypeChanged(type);
		}
	}

	private void notifyRatioChanged(ParameterValue value) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onRatioChanged(value);
		}
	}

	private void notifyFlowRatioChanged(boolean subbasins, boolean sources) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onFlowRatioChanged(subbasins, sources);
		}
	}

	private void notifySaveStateTypeChanged(SaveStateType type) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onSaveStateTypeChanged(type);
		}
	}

	private void notifySaveStateDateTimeChanged(LocalDateTime time) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onSaveStateDateTimeChanged(time);
		}
	}

	private void notifySaveStateDescriptionChanged(String s) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onSaveStateDescriptionChanged(s);
		}
	}

	private void notifySaveStateNameChanged(String s) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onSaveStateNameChanged(s);
		}
	}

	private void notifyStartStateNameChanged(String s) {
		notifyReset();
		for (SaveStateListener listener : copyListeners()) {
			listener.onStartStateNameChanged(s);
		}
	}
}
