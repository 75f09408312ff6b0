/*
 * Forwards project-manager changes to a results view by asking it to refresh its project, whatever
 * the new project is.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class ResultsProjectListener3 extends ProjectObserver {
	private ResultsView view;

	public ResultsProjectListener3(ResultsView r, ProjectManager pm, ResultsView v) {
		super(pm);
		view = v;
	}

	@Override
	public void detach() {
		super.detach();
		// Leaving the manager first and then nulling the view means any late callback lands in the
		// catch below.
		view = null;
	}

	@Override
	public void onProjectChanged(Project p) {
		// A NullPointerException from a detached, null view is logged as a warning rather than
		// propagated to the manager.
		try {
			view.refreshProject();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
