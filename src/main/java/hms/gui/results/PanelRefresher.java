package hms.gui.results;

/**
 * Lays an optimization parameter summary out again, on the event thread, after the program's
 * display settings changed.
 */
class PanelRefresher implements Runnable {

	/** The summary. */
	final ResultsPanel panel;

	/**
	 * @param panel the summary
	 */
	PanelRefresher(ResultsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.removeAll();
		panel.buildLayout();
		panel.revalidate();
		panel.repaint();
	}
}
