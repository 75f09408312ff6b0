/*
 * Turns trial events into calls on the results panel. Modifications and updates mark the display
 * expired; an execution event with a missing time closes the results window; a status event
 * refreshes the summary and finishes the display when results are current, and otherwise marks it
 * stopped. detach clears the owner, so any event after it raises a NullPointerException that is
 * caught and logged.
 */
package hms.gui.results;

import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

class TrialListener extends OptimizationAnalysisListener {

	private ResultsPanel owner;

	public TrialListener(ResultsPanel optPanel, OptimizationAnalysis subject, ResultsPanel owner) {
		super(subject);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onModified(ZonedDateTime time) {
		try {
			owner.onTimeChanged();
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}
	}

	@Override
	public void onUpdate() {
		try {
			// onUpdate triggers the same expired display as onModified.
			owner.onTimeChanged();
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}
	}

	@Override
	public void onExecuted(ZonedDateTime time) {
		try {
			// Only a time that DateTimes.isMissing reports as missing closes the window; any other
			// execution time is ignored here.
			if (DateTimes.isMissing(time)) {
				owner.closeOwner();
			}
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}
	}

	@Override
	public void onStatusEvent(AbstractComputeRun runtask, boolean ok) {
		try {
			// The subject is cast to OptimizationAnalysis; with current results, the summary is
			// queued for refresh before the finished update.
			if (((OptimizationAnalysis) getProject()).hasCurrentResults()) {
				owner.refreshSummary();
				owner.onExecutionFinished();
			} else {
				owner.onExecutionStopped();
			}
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}

	}
}
