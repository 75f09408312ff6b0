package hms.gui.workspace;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.data.DataPaths;

/**
 * Listens to the pane's project: the map frame of a basin model that is deleted, and every map
 * frame of a project that closes, are closed.
 */
class PaneProjectListener extends ProjectListenerAdapter {

    private WorkspacePane pane;

    /**
     * @param project the project to listen to
     * @param pane    the pane whose map frame follows the project
     */
    PaneProjectListener(Project project, WorkspacePane pane) {
        super(project);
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
    public void onDeleted(String originalName) {
        WorkspacePane target = pane;
        if (target != null && target.mapFrame != null
                && DataPaths.nameComparator().compare(originalName, target.mapFrame.basinName()) == 0) {
            target.closeMapFrame(false);
        }
    }

    @Override
    public void onClosed(String name) {
        if (pane != null) {
            pane.closeMapFrame(false);
        }
    }
}
