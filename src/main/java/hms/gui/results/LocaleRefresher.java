/*
 * Repaints a results graph panel whenever the program's locale setting changes, so its refresh
 * re-reads the localized legend text and redraws the graph.
 */
package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.Locale;

class LocaleRefresher extends ProgramSettingsListener {
	final ResultsGraphPanel panel;

	LocaleRefresher(final ResultsGraphPanel p, final ProgramSettings settings) {
		super(settings);
		this.panel = p;
	}

	@Override
	public void onLocaleChanged(final Locale l) {
		panel.refresh();
	}
}
