/*
 * Forwards program-settings index changes to a results view by asking it to refresh its index.
 */
package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

class ResultsIndexListener extends ProgramSettingsListener {
	private ResultsView view;

	public ResultsIndexListener(ResultsView r, ProgramSettings ps, ResultsView v) {
		super(ps);
		view = v;
	}

	@Override
	public void detach() {
		// The view is nulled only after leaving the settings, so a late callback finds it null.
		super.detach();
		view = null;
	}

	@Override
	public void onIndexChanged(int index) {
		// After detach the view is null, and the NullPointerException is logged as a warning
		// instead of reaching the settings.
		try {
			view.refreshIndex();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
