/*
 * Maps ProjectManager lifecycle events onto the controller. Save and open update the frame title,
 * and a change or rename shows the project again. Closing stops following computes, a closed
 * project is cleared, and a changed project list refreshes the control specifications. detach
 * nulls the controller, which is protected and so visible to subclasses, and no handler checks it
 * for null.
 */
package hms.gui.workspace;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;
import hms.model.project.ControlInfo;

import java.util.ArrayList;

class ProjectManagerAdapter extends ProjectObserver {

    protected MainFrameController controller;

    ProjectManagerAdapter(MainFrameController controller,
            ProjectManager projectManager) {
        super(projectManager);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void detach() {
        super.detach();
        this.controller = null;
    }

    @Override
    public void onProjectSaved(Project project) {
        this.controller.updateFrameTitle();
    }

    @Override
    public void onProjectOpened(Project project) {
        this.controller.updateFrameTitle();
    }

    @Override
    public void onProjectChanged(Project project) {
        this.controller.showProject(project);
    }

    /**
     * A renamed project is shown anew, under its new name and in its new folder.
     */
    @Override
    public void onProjectRenamed(Project project) {
        this.controller.showProject(project);
    }

    @Override
    public void onProjectClosing(Project project) {
        // Handles the notice given while the project is closing; clearing the project is left to
        // onProjectClosed.
        this.controller.stopFollowingComputes();
    }

    @Override
    public void onProjectClosed(Project project) {
        this.controller.clearProject();
    }

    @Override
    public void onProjectListChanged(ArrayList<ControlInfo> controlInfo) {
        this.controller.refreshControlSpecifications();
    }
}
