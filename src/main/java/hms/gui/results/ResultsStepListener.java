package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards time index changes from ProgramSettings to a ResultsView until detached.
 */
class ResultsStepListener extends ProgramSettingsListener
{
	private ResultsView results;

	/**
	 * Construct an event listener for the given ResultsView object.
	 *
	 * @param gv          owning ResultsView
	 * @param pstg        ProgramSettings to receive event notification from
	 * @param resultsView ResultsView which this listener will refresh
	 */
	public ResultsStepListener(ResultsView gv, ProgramSettings pstg, ResultsView resultsView) {
		super(pstg);
		// Only resultsView is kept; gv is not stored.
		results = resultsView;
	}

	/**
	 * Detach this object from its ProgramSettings,
	 * but perform some clean up first
	 */
	@Override
	public void detach()
	{
		super.detach();
		// Cleared after detaching, so a late index event is logged instead of thrown.
		results = null;
	}

	/**
	 * This method is called when the current time index has changed
	 */
	@Override
	public void onIndexChanged(int i)
	{
		try {
			results.timeIndexChanged();
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}

}
