/*
 * Rebuilds a summary panel's layout whenever the program settings report an index change, whatever
 * the new index is.
 */
package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

class TableIndexListener extends ProgramSettingsListener {
	private SummaryPanel panel;

	public TableIndexListener(SummaryPanel r, ProgramSettings ps, SummaryPanel p) {
		super(ps);
		panel = p;
	}

	@Override
	public void detach() {
		super.detach();
		// The panel is nulled after leaving the settings, so a late callback lands in the catch
		// below.
		panel = null;
	}

	@Override
	public void onIndexChanged(int index) {
		// After detach the panel is null, and the NullPointerException is logged as a warning
		// instead of propagating.
		try {
			panel.rebuildLayout();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
