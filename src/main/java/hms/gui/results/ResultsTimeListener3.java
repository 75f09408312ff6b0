/*
 * Relays uncertainty-analysis events to a results view. Start time, end time, description and
 * units pass straight through to the matching view setters, while modification and update events
 * refresh the view. Run status switches the view between its running display and a refresh. Every
 * callback catches a NullPointerException and logs it as a warning, which covers calls that arrive
 * after detach has cleared the view.
 */
package hms.gui.results;

import hms.model.project.AbstractComputeRun;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyAnalysisListener;
import hms.util.DateTimes;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

class ResultsTimeListener3 extends UncertaintyAnalysisListener {
	private ResultsView view;

	public ResultsTimeListener3(ResultsView r, UncertaintyAnalysis fte, ResultsView v) {
		super(fte);
		view = v;
	}

	@Override
	public void detach() {
		// Clearing the view after leaving the analysis sends any callback still in flight to the
		// catch blocks.
		super.detach();
		view = null;
	}

	@Override
	public void setStartTime(LocalDateTime time) {
		try {
			view.setStartTime(time);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void setEndTime(LocalDateTime time) {
		try {
			view.setEndTime(time);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void setDescription(String s) {
		try {
			view.setDescription(s);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void setUnits(String s) {
		try {
			view.setUnits(s);
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onModified(ZonedDateTime zone) {
		try {
			view.refresh();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onUpdate() {
		try {
			view.refresh();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onExecuted(ZonedDateTime zone) {
		try {
			// Only an execution reported with a missing time reloads the project view; an
			// execution with a real time changes nothing here.
			if (DateTimes.isMissing(zone)) {
				view.refreshProject();
			}
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}

	@Override
	public void onStatusEvent(AbstractComputeRun acr, boolean status) {
		try {
			// A true status puts the view in its running display; a false status refreshes it.
			if (status) {
				view.showRunning();
			} else {
				view.refresh();
			}
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
