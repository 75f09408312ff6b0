package hms.gui.results;

import hms.Messages;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Marks the execution time of an optimization parameter summary expired, on the event thread,
 * when the optimization's results are not current: it ran without them, stopped, or was
 * changed.
 */
class ExecutionExpiredUpdater implements Runnable {

	/** The summary. */
	final ResultsPanel owner;

	/** The panel to search for the execution time label. */
	final JPanel panel;

	/**
	 * @param owner the summary
	 * @param panel the panel to search for the execution time label
	 */
	ExecutionExpiredUpdater(ResultsPanel owner, JPanel panel) {
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void run() {
		JLabel label = owner.findLabelByName(panel, "last_execute");
		if (label != null) {
			label.setText(Messages.getString("OptParamSum_ExecutionExpired"));
		}
	}
}
