package hms.gui.workspace;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Keeps the pane on the project manager's current project: an opened or changed project is
 * shown, and a closing project takes its map frame along and empties the window.
 */
class PaneManagerListener extends ProjectObserver {

    private WorkspacePane pane;

    /**
     * @param projectManager the project manager to listen to
     * @param pane           the pane to keep in step
     */
    PaneManagerListener(ProjectManager projectManager, WorkspacePane pane) {
        super(projectManager);
        this.pane = pane;
    }

    /**
     * Release references before setting out of scope.
     */
    void release() {
        detach();
        pane = null;
    }

    @Override
    public void onProjectOpened(Project project) {
        if (pane != null && project != null) {
            pane.setProject(project);
        }
    }

    @Override
    public void onProjectChanged(Project project) {
        onProjectOpened(project);
    }

    /**
     * The map lets go of the project's files before they close; the window empties on the
     * closed event that follows.
     */
    @Override
    public void onProjectClosing(Project project) {
        if (pane != null) {
            pane.closeMapFrame(false);
        }
    }
}
