package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resets the ResultsView whenever the ProjectManager reports any project change.
 */
class ResultsViewProjectListener extends ProjectObserver
{
	private ResultsView results;

	/**
	 * Construct an event listener for the given ResultsView object.
	 *
	 * @param resultsView  owning ResultsView
	 * @param pm           ProjectManager to receive event notification from
	 * @param view ResultsView which this listener will refresh
	 */
	public ResultsViewProjectListener(ResultsView resultsView, ProjectManager pm, ResultsView view) {
		super(pm);
		// Only view is kept; the first argument is not stored.
		results = view;
	}

	/**
	 * Detach this object from its ProjectManager,
	 * but perform some clean up first
	 */
	@Override
	public void detach()
	{
		super.detach();
		results = null;
	}

	@Override
	public void onProjectChanged(Project project)
	{
		try {
			// The display is reset whichever project changed; the project argument is not checked.
			results.resetDisplay();
		} catch (NullPointerException err) {
			Logger.getAnonymousLogger().log(Level.WARNING,err,err::getMessage);
		}
	}


}
