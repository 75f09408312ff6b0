/*
 * Closes the summary panel's window whenever the project manager reports a project change,
 * whatever the new project is.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class TableProjectListener extends ProjectObserver {
	private SummaryPanel panel;

	public TableProjectListener(SummaryPanel r, ProjectManager pm, SummaryPanel p) {
		super(pm);
		panel = p;
	}

	@Override
	public void detach() {
		super.detach();
		// Leaving the manager first and then nulling the panel sends any late callback to the
		// catch below.
		panel = null;
	}

	@Override
	public void onProjectChanged(Project p) {
		// A NullPointerException from a detached, null panel is logged as a warning rather than
		// propagated to the manager.
		try {
			panel.closeWindow();
		} catch (NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
	}
}
