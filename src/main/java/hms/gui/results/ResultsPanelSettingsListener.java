/*
 * Passes program settings index changes to the panel's onTrialsChanged. After detach the owner is
 * null, so a late event throws a NullPointerException that is caught and logged as a warning
 * rather than propagated.
 */
package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

class ResultsPanelSettingsListener extends ProgramSettingsListener {

	private ResultsPanel owner;

	public ResultsPanelSettingsListener(ResultsPanel optPanel, ProgramSettings settings, ResultsPanel owner) {
		super(settings);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onIndexChanged(int index) {
		try {
			owner.onTrialsChanged();
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}
	}
}
