package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.Locale;

/**
 * Draws an element graph again when the program settings it depends on change: the language of
 * its labels and the time step index.
 */
class ConfigListener extends ProgramSettingsListener {

	/** The graph; null once detached. */
	private ElementGraph graph;

	/**
	 * @param graph    the graph to draw again
	 * @param settings the program settings
	 */
	ConfigListener(ElementGraph graph, ProgramSettings settings) {
		super(settings);
		this.graph = graph;
	}

	@Override
	public void detach() {
		super.detach();
		graph = null;
	}

	@Override
	public void onLocaleChanged(Locale locale) {
		if (graph != null) {
			graph.repaintGraph();
		}
	}

	@Override
	public void onIndexChanged(int newIndex) {
		if (graph != null) {
			graph.repaintGraph();
		}
	}
}
