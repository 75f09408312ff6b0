/*
 * Runs a time-series frame's teardown: it hides the frame, drops its panel and project, removes
 * the original from the dialog manager and disposes the frame.
 */
package hms.gui.results;

import hms.Hms;

class CloseTimeSeriesTask implements Runnable {

	final TimeSeriesInternalFrame original, frame;

	CloseTimeSeriesTask(TimeSeriesInternalFrame tsif, TimeSeriesInternalFrame original) {
		this.frame = tsif;
		this.original = original;
	}

	@Override
	public void run() {
		// The visibility check makes the task a no-op once the frame is hidden, so a second or
		// late close does nothing.
		if (frame.isVisible()) {
			frame.setVisible(false);
			frame.panel = null;
			frame.project = null;
			Hms.hmsDialogManager()
					.removeDialog(original);
			frame.dispose();
		}
	}
}
