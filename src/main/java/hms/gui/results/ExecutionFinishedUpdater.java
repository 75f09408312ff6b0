package hms.gui.results;

/**
 * Reads an optimization's current results into its parameter summary, on the event thread,
 * after the optimization ran.
 */
class ExecutionFinishedUpdater implements Runnable {

	/** The summary. */
	final ResultsPanel panel;

	/**
	 * @param panel the summary
	 */
	ExecutionFinishedUpdater(ResultsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.refreshSummary();
		panel.refreshTableRows();
		panel.refreshExecution();
	}
}
