package hms.gui.results;

import hms.model.project.AbstractComputeRun;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyAnalysisListener;
import hms.util.DateTimes;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards uncertainty analysis events to a ResultsView. After detach() the view is null, and any
 * late event is logged instead of thrown.
 */
class ResultsViewAnalysisListener extends UncertaintyAnalysisListener {

	/**
	 * A reference to the display view for this time window
	 */
	private ResultsView results;

	/**
	 * Construct an event listener for the given ResultsView object.
	 *
	 * @param resultsView  owning ResultsView
	 * @param flowTable    UncertaintyAnalysis to receive event notification from
	 * @param view ResultsView which this listener will refresh
	 */
	public ResultsViewAnalysisListener (ResultsView resultsView,
	                                   UncertaintyAnalysis flowTable, ResultsView view) {
		// Only view is kept; the first ResultsView argument is not stored.
		super(flowTable);
		results = view;
	}

	/**
	 * Detach this object from its UncertaintyAnalysis,
	 * but perform some clean up first
	 */
	@Override
	public void detach () {
		super.detach();
		// Cleared after leaving the event source, so events still in flight reach the catch blocks
		// below.
		results = null;
	}

	/**
	 * This method is called when the start DateAndTime
	 * of a basin has changed
	 */
	@Override
	public void setStartTime (LocalDateTime sTime) {
		try {
			results.startTimeChanged(sTime);
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	 /**
	 * This method is called when the end DateAndTime
	 * of a basin has changed
	 */
	@Override
	public void setEndTime(LocalDateTime eTime) {
		try {
			results.endTimeChanged(eTime);
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	/**
	 * This method is called when the description of a basin has changed
	 */
	@Override
	public void setDescription(String desc) {
		try {
			results.descriptionChanged(desc);
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	@Override
	public void setUnits(String units) {
		try {
			results.unitsChanged(units);
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	/**
	 * This method is called when a change of some kind occurs in the model
	 * to make sure the text (unavailability of results) gets redrawn
	 */
	@Override
	public void onModified(ZonedDateTime modTime) {
		try {
			results.refreshStatus();
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	/**
	 * This method is called when a change of some kind occurs in the model
	 * to make sure the text (unavailability of results) gets redrawn
	 */
	@Override
	public void onUpdate() {
		try {
			results.refreshStatus();
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	/**
	 * This method is called with the execution time;
	 * the view is reset when the time is missing
	 */
	@Override
	public void onExecuted(ZonedDateTime execTime) {
		try {
			// A missing execution time means the results are gone, so the display is reset. A real
			// time changes nothing here.
			if (DateTimes.isMissing(execTime)) {
				results.resetDisplay();
			}
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

	/**
	 * This method is called on a compute status event;
	 * the results are reloaded when they were generated
	 */
	@Override
	public void onStatusEvent(AbstractComputeRun run, boolean generated) {
		try {
			// Newly generated results are reloaded. Other status events only redraw the status
			// text.
			if (generated) {
				results.reloadResults();
			} else {
				results.refreshStatus();
			}
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}
}
