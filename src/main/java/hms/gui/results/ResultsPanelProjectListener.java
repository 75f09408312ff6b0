/*
 * Closes a results panel's owner whenever the project manager reports a project change, whichever
 * project it is.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class ResultsPanelProjectListener extends ProjectObserver {

	private ResultsPanel owner;

	public ResultsPanelProjectListener(ResultsPanel optPanel, ProjectManager subject, ResultsPanel owner) {
		super(subject);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onProjectChanged(Project project) {
		try {
			// After detach the owner is null, so a late event lands in the catch below and is only
			// logged.
			owner.closeOwner();
		} catch (NullPointerException ex) {
			Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
		}
	}
}
