package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstraction of a listener that clears the {@link ImportHdfWizard} when the current project changes.
 *
 * This is used by the owning ImportHdfWizard to adapt and actually reset itself.
 *
 */
class ProjectViewListener extends ProjectObserver {
	/**
	 * The view that owns this object.
	 */
	ImportHdfWizard view;

	/**
	 * Initializes a new listener using the given owner.
	 *
	 * @param own A ImportHdfWizard.
	 * @param pm A ProjectManager to be observed.
	 */
	ProjectViewListener(ImportHdfWizard own, ProjectManager pm) {
		super(pm);
		view = own;
	}

	@Override
	public void detach() {
		super.detach();
		// After detach, onProjectChanged hits a null view; that case is caught below.
		view = null;
	}

	@Override
	public void onProjectChanged(Project proj) {
		// When view is null after detach, the NullPointerException is logged instead of being
		// thrown to the caller.
		try {
			view.reset();
		} catch(NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}
}
