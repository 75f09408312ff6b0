/*
 * Refreshes compute-related views when a Project's components change. A basin change or removal
 * runs the full set of refreshes (run choices, compute tree, menus, toolbar, actions and status)
 * plus the basin view. A met model change or a deletion runs the same set without the basin view.
 * Adding or deleting a run refreshes only the run choices. detach nulls the controller, and no
 * handler checks for that, so a later notification throws a NullPointerException.
 */
package hms.gui.workspace;

import hms.model.Project;
import hms.model.met.MetFile;
import hms.model.project.TimingControl;

/**
 * Respond to component changes in {@link Project} objects.
 */
class ProjectChangeAdapter
        extends hms.model.ProjectListenerAdapter {

    private MainFrameController controller;

    /**
     * Respond to component changes in {@link Project} objects.
     *
     * @param controller
     * @param project
     */
    ProjectChangeAdapter(MainFrameController controller,
            Project project) {
        super(project);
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
    public void onBasinChanged(hms.model.basin.BasinProxy basin) {
        // A NullPointerException from any refresh skips the rest; a failure in refreshComputeTree,
        // for example, leaves the menus, toolbar, actions, status and basin view unrefreshed.
        this.controller.refreshRunChoices();
        this.controller.refreshComputeTree();
        this.controller.refreshComputeMenus();
        this.controller.refreshComputeToolbar();
        this.controller.refreshComputeActions();
        this.controller.refreshComputeStatus();
        this.controller.refreshBasinView();
    }

    /**
     * Runs the same seven refreshes as onBasinChanged; the fileName argument is not used.
     */
    public void basinRemoved(String fileName) {
        this.controller.refreshRunChoices();
        this.controller.refreshComputeTree();
        this.controller.refreshComputeMenus();
        this.controller.refreshComputeToolbar();
        this.controller.refreshComputeActions();
        this.controller.refreshComputeStatus();
        this.controller.refreshBasinView();
    }

    @Override
    public void onMetModelChanged(MetFile metFile) {
        this.controller.refreshRunChoices();
        this.controller.refreshComputeTree();
        this.controller.refreshComputeMenus();
        this.controller.refreshComputeToolbar();
        this.controller.refreshComputeActions();
        this.controller.refreshComputeStatus();
    }

    @Override
    public void onDeleted(String ignored) {
        // The argument is not used.
        this.controller.refreshRunChoices();
        this.controller.refreshComputeTree();
        this.controller.refreshComputeMenus();
        this.controller.refreshComputeToolbar();
        this.controller.refreshComputeActions();
        this.controller.refreshComputeStatus();
    }

    @Override
    public void onRunAdded(TimingControl timingControl) {
        this.controller.refreshRunChoices();
    }

    @Override
    public void onRunDeleted(TimingControl timingControl) {
        this.controller.refreshRunChoices();
    }
}
