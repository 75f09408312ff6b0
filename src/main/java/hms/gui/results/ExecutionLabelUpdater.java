/*
 * Runnable, meant to run on the Swing event thread, that rewrites the label named "last_execute"
 * from a convergence flag and execution time captured beforehand. It changes the label only while
 * the trial still has current results; otherwise the label keeps its previous text.
 */
package hms.gui.results;

import hms.Messages;
import hms.util.DateTimes;

import java.time.ZonedDateTime;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ExecutionLabelUpdater implements Runnable {
	final JPanel panel;
	final boolean converged;
	final ZonedDateTime time;
	final ResultsPanel owner;

	ExecutionLabelUpdater(ResultsPanel owner, JPanel panel, boolean converged, ZonedDateTime time) {
		this.owner = owner;
		this.panel = panel;
		this.converged = converged;
		this.time = time;
	}

	@Override
	public void run() {
		boolean expired = true;

		if (owner.trialModel.hasCurrentResults()) {
			expired = false;
		}

		// When results are not current, nothing is written here, so any earlier text stays on the
		// label.
		if (!expired) {
			JLabel calTimeDateLabel = owner.findLabelByName(panel, "last_execute");
			// The convergence failure check comes before the time, so a run that did not converge
			// shows the failure message even when a time exists.
			if (!converged) {
				calTimeDateLabel.setText(Messages.getString("OptParamSum_ConvergenceFailed"));
			} else {
				if (time != null) {
					calTimeDateLabel.setText(DateTimes.formatZonedDateAndTime(time));
				} else {
					calTimeDateLabel.setText(Messages.getString("OptParamSum_ExecutionExpired"));
				}
			}
		}
	}
}
