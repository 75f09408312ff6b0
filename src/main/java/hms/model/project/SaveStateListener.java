/*
 * Receives change events from one SaveStateSettings. The constructor registers the listener, and
 * every callback is empty until a subclass overrides it. onBeforeChange arrives first, followed by
 * the callback for the specific change.
 */
package hms.model.project;

import hms.ParameterValue;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To add a listener to SaveStateSettings: <code>new SaveStateListener(settings)</code>
 */
public class SaveStateListener {
	private SaveStateSettings settings;

	public SaveStateListener(SaveStateSettings settings) {
		this.settings = settings;
		this.settings.addListener(this);
	}

	/**
	 * A second detach hits the cleared reference; the NullPointerException is caught and logged as
	 * a warning instead of being thrown.
	 */
	public void detach() {
		try {
			settings.removeListener(this);
			settings = null;
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	public void onBeforeChange(){}

	public void onRatioChanged(ParameterValue ratio){}
	public void onRatioTypeChanged(ComputeMode type){}
	public void onFlowRatioChanged(boolean subbasins, boolean sources){}
	public void onStartStateNameChanged(String name){}
	public void onSaveStateNameChanged(String name){}
	public void onSaveStateDescriptionChanged(String description){}
	public void onSaveStateDateTimeChanged(LocalDateTime dateTime){}
	public void onSaveStateTypeChanged(SaveStateType type){}
}
