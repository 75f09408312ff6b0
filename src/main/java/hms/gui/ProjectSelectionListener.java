/*
 * Observes the project manager and, whenever the open project changes, posts a
 * ProjectSelectionTask that closes the view editor on the Swing event thread; detach clears the
 * view, which the task reads only when it runs.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Observer that responds to changes in which project is open.
 */
class ProjectSelectionListener extends ProjectObserver {
	BasinElementEditor view;

	public ProjectSelectionListener(final BasinElementEditor owner,
			final BasinElementEditor view, final ProjectManager project) {
		super(project);
		this.view = view;
	}

	@Override
	public void detach() {
		super.detach();
		view = null;
	}

	@Override
	public void onProjectChanged(final Project p) {
		SwingUtilities.invokeLater(new ProjectSelectionTask(this));
	}
}
