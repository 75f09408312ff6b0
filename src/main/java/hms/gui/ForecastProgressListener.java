package hms.gui;

import hms.model.project.ProgressListener;
import hms.model.project.ProgressTracker;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens to progress data from a {@link ProgressTracker} and forwards it to a {@link ForecastDialog}.
 * 
 */
class ForecastProgressListener extends ProgressListener {
	protected ForecastDialog dialog;

	/**
	 * Constructs a new <code>ForecastProgressListener</code> to observe the given <code>ProgressTracker</code>.
	 * 
	 * @param pt a ProgressTracker to observe
	 * @param fd a ForecastDialog to update
	 */
	public ForecastProgressListener(ProgressTracker pt, ForecastDialog fd) {
		super(pt);
		dialog = fd;
	}

	@Override
	public void detach() {
		super.detach();
		// After detach every callback hits a null dialog and catches the NullPointerException
		// instead of updating.
		dialog = null;
	}

	@Override
	public void onPrimaryProgress(int amount) {
		try {
			// Progress that arrives after detach is logged as a warning and dropped.
			dialog.setProgress(amount);
		} catch(NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onSourceTimeChanged(LocalDateTime dt) {
		try {
			dialog.setSourceTime(dt);
		} catch(NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onNameChanged(String name) {
		try {
			dialog.setMessage(name);
		} catch(NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onPrimaryFinished(boolean completed) {
		// Unlike the other callbacks, a null dialog here is ignored without logging.
		try {
			// For an incomplete run, abort() always runs before finish().
			if(!completed) {
				dialog.abort();
			}
			dialog.finish();
		} catch(NullPointerException e) {
			// dialog already released; nothing to update
		}
	}
}
